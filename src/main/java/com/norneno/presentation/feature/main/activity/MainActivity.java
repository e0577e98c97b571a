/*
 * Hosts the main screen: a left drawer and a ViewPager whose pages match the drawer entries listed
 * below a district header. onCreate wires up the toolbar, drawer and views, and fills the header
 * from the stored district; when no district is stored it sends the user to location selection
 * instead. onStart then loads the food items once, and refreshData turns the response into the
 * menu model, builds the pager and appends the drawer entries. Drawer selections, fragment
 * callbacks and returning activities all move between pages through goToItem, which keeps the
 * drawer check, the pager page and currentType in step. While the basket is not empty, the back
 * button asks for confirmation before leaving.
 */
package com.norneno.presentation.feature.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.norneno.R;
import com.norneno.analytics.eventprovider.BasketEvents;
import com.norneno.analytics.eventprovider.LeftMenuEvents;
import com.norneno.data.SharedPrefUtil;
import com.norneno.data.db.DataBaseHelper;
import com.norneno.data.dto.foods.CategoryFood;
import com.norneno.data.dto.foods.MenuFood;
import com.norneno.data.dto.leftmenu.LeftMenuItem;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.data.dto.locations.District;
import com.norneno.data.dto.settings.RegionalSettings;
import com.norneno.data.ws.response.FoodItemsResponse;
import com.norneno.data.ws.response.VersionAppResponse;
import com.norneno.domain.Basket;
import com.norneno.domain.Globals;
import com.norneno.domain.background.ErrorLoadListener;
import com.norneno.domain.managers.CrashlyticsManager;
import com.norneno.domain.managers.DeliveryManager;
import com.norneno.domain.managers.LeftMenuManager;
import com.norneno.domain.managers.SumManager;
import com.norneno.domain.managers.menu.MapperCartItemInFood;
import com.norneno.domain.managers.menu.MapperModifiersInFood;
import com.norneno.domain.managers.menu.ReformatFoodsInCategoriesManager;
import com.norneno.presentation.base.activity.NorneNoBaseActivity;
import com.norneno.presentation.base.dialog.MessageDialog;
import com.norneno.presentation.base.dialog.UpdateAppDialog;
import com.norneno.presentation.base.fragment.BaseMainFragment;
import com.norneno.presentation.base.fragment.BaseMenuFragment;
import com.norneno.presentation.base.primary.PrimaryUtils;
import com.norneno.presentation.feature.about.fragment.AboutFragment;
import com.norneno.presentation.feature.basket.fragment.BasketFragment;
import com.norneno.presentation.feature.feedback.fragment.FeedBackFragment;
import com.norneno.presentation.feature.history.fragment.HistoryFragment;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.main.adapter.FragmentPagerAdapter;
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter;
import com.norneno.presentation.feature.main.dialog.ConfirmExitDialog;
import com.norneno.presentation.feature.main.fragment.EmptyFragment;
import com.norneno.presentation.feature.menu.activity.CategoriesMenuActivity;
import com.norneno.presentation.feature.menu.activity.FoodsMenuActivity;
import com.norneno.presentation.feature.menu.fragment.CategoriesMenuFragment;
import com.norneno.presentation.feature.menu.fragment.ParentCategoriesMenuFragment;
import com.norneno.presentation.feature.notification.fragment.NotificationFragment;
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity;
import com.norneno.presentation.feature.sale.fragment.SalesFragment;
import com.norneno.presentation.utils.ShortcutUtils;
import com.norneno.presentation.utils.SnackBarManagers;
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView;
import com.norneno.uikit.snakbar.ExtendedSnackBar;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends NorneNoBaseActivity {
    /**
     * Intent extra key for the TYPE_ITEM page to open first. onCreate reads it once into
     * defaultItemType.
     */
    private static final String EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM";
    public static final TYPE_ITEM DEFAULT_MENU_TYPE = TYPE_ITEM.MENU;
    /**
     * Request codes that onActivityResult uses to tell results apart: 1 for the food and category
     * sub-menu screens, 2 for personal info.
     */
    private static final int REQUEST_CODE_SUB_MENU = 1;
    private static final int REQUEST_CODE_PERSONAL_INFO = 2;

    private DrawerLayout drawerLayout;
    private LeftMenuAdapter leftMenuAdapter;
    /**
     * Page type currently shown. It is null until the first goToItem call or page selection, and
     * goToItem compares against it to skip a move to the page already shown.
     */
    private TYPE_ITEM currentType;
    /**
     * Taken from the Globals application object in onCreate. The back-button logic reads it, the
     * basket mapper receives its items, and changeLocations passes it to resetAllSettings.
     */
    private Basket basket;
    private View progressView;
    private View errorLoadingView;
    private ViewPager mainViewPager;

    /**
     * Both fragment fields cache instances, so later page requests get the same fragment back
     * instead of a new one.
     */
    private BasketFragment basketFragment;
    private BaseMenuFragment baseMenuFragment;
    /**
     * Page opened after items load: MENU unless the launching intent supplied EXTRA_TYPE_ITEM.
     */
    private TYPE_ITEM defaultItemType = DEFAULT_MENU_TYPE;

    /**
     * The requested page travels as a Serializable extra and becomes defaultItemType in onCreate.
     */
    public static void startActivity(Context context, TYPE_ITEM type) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TYPE_ITEM, type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Fetched first because initLeftMenu below may call changeLocations, which hands the
        // basket to resetAllSettings.
        basket = ((Globals) getApplication()).getBasket();
        setContentView(R.layout.activity_main);

        // Without the extra, defaultItemType keeps DEFAULT_MENU_TYPE.
        if (getIntent().hasExtra(EXTRA_TYPE_ITEM)) {
            defaultItemType = (TYPE_ITEM) getIntent().getSerializableExtra(EXTRA_TYPE_ITEM);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_activity_toolbar);
        Drawable icon = PrimaryUtils.getTextPrimaryButton(this, R.drawable.ic_menu);
        toolbar.setNavigationIcon(icon);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. Registering it as a drawer
        // listener lets it follow the drawer's open and close events.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.title_main_activity, R.string.title_main_activity);
        drawerLayout.addDrawerListener(drawerToggle);

        progressView = findViewById(R.id.progress_view);
        errorLoadingView = findViewById(R.id.error_loading);
        mainViewPager = (ViewPager) findViewById(R.id.main_view_pager);

        initLeftMenu();
    }

    private void initLeftMenu() {
        NorneNoRecyclerView leftMenuRecyclerView = (NorneNoRecyclerView) findViewById(R.id.recycler_view_left_drawer);
        leftMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        leftMenuAdapter = new LeftMenuAdapter();
        leftMenuRecyclerView.setAdapter(leftMenuAdapter);

        // A drawer selection closes the drawer and moves the pager through goToItem. It logs an
        // analytics event only when the basket entry was chosen.
        leftMenuAdapter.setListener(new LeftMenuAdapter.Listener() {
            @Override
            public void onSelection(TYPE_ITEM type) {
                drawerLayout.closeDrawers();
                if (type == TYPE_ITEM.BASKET) {
                    BasketEvents.goToBasketFromLeftMenu(MainActivity.this);
                }
                goToItem(type);
            }
        });

        // The stored district decides how the screen starts. No district means no location has
        // been chosen yet, so changeLocations resets settings and leaves for LocationActivity.
        // Otherwise the header entry becomes adapter position 0, which onStart's count check and
        // goToItem's position arithmetic both rely on.
        District district = DataBaseHelper.getInstance(this).getSettingsDao().getDistrict();
        if (district == null) {
            changeLocations();
        } else {
            leftMenuAdapter.add(new LeftMenuItem(TYPE_ITEM.HEADER, district.getName(), 0));
            findViewById(R.id.change_location).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LeftMenuEvents.clickChangeLocation(MainActivity.this);
                    changeLocations();
                }
            });

            // A null or empty phone hides the call button entirely. Otherwise the captured number
            // is dialed on click.
            final String phone = district.getPhone();
            if (TextUtils.isEmpty(phone)) {
                findViewById(R.id.call_me).setVisibility(View.GONE);
            } else {
                findViewById(R.id.call_me).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LeftMenuEvents.clickCallUs(MainActivity.this);
                        callMe(phone);
                    }
                });
            }
        }
    }

    /**
     * Hands a tel: URI to whichever app handles ACTION_VIEW for it. When no app can, the
     * ActivityNotFoundException is logged and a short snackbar is shown instead of letting the
     * exception escape.
     */
    private void callMe(String phone) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.setData(Uri.parse("tel:" + phone));
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            CrashlyticsManager.logThrowable(e);

            final int messageResId = R.string.error_not_call_applications;
            ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(MainActivity.this, messageResId, Snackbar.LENGTH_SHORT);
            SnackBarManagers.show(extendedSnackBar.getSnackBar());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A count of 1 means only the district header is present: the items were never loaded, or
        // the last load failed. After a successful load, addAll adds more entries, so coming back
        // to this screen does not reload, while a failed load is retried on the next start.
        if (leftMenuAdapter.getItemCount() == 1) {
            loadItems();
        }

        checkVersionAppIfNeed();
    }

    /**
     * Checks only when the stored dialog time is more than one day in the past. Example: a time
     * stored 30 hours ago is below the threshold of now minus 24 hours, so the check runs; one
     * stored 2 hours ago skips it.
     */
    private void checkVersionAppIfNeed() {
        final long timePeriod = TimeUnit.DAYS.toMillis(1);
        final long timeToCheckUpdateAfter = System.currentTimeMillis() - timePeriod;
        if (SharedPrefUtil.getTimeToShowUpdateDialog(this) < timeToCheckUpdateAfter) {
            checkVersionApp();
        }
    }

    private void checkVersionApp() {
        norneNoController.checkVersionApp(new ErrorLoadListener<VersionAppResponse>(this) {
            @Override
            public void onSuccess(VersionAppResponse answer) {
                if (answer.isExistNewVersion()) {
                    String message = String.format(getString(R.string.error_old_version_app), answer.getVersion());
                    new UpdateAppDialog(MainActivity.this, message, false).show();
                    // The time is recorded only when the dialog is shown. While the server reports
                    // no newer version, every onStart asks again.
                    SharedPrefUtil.setTimeToShowUpdateDialog(MainActivity.this, System.currentTimeMillis());
                }
            }
        });
    }

    private void loadItems() {
        // The error view is hidden along with showing progress, so a retry after a failure starts
        // from a clean state.
        showProgress();
        errorLoadingView.setVisibility(View.GONE);
        norneNoController.getFoodItems(new ErrorLoadListener<FoodItemsResponse>(this) {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // Only a SpiceException swaps the pager for the error container. Other failures
                // just hide the progress and leave the pager as it was. Progress is hidden in both
                // cases.
                if (e instanceof SpiceException) {
                    // on a loading error hide main container and show error container
                    mainViewPager.setVisibility(View.GONE);
                    errorLoadingView.setVisibility(View.VISIBLE);
                }
                hideProgress();
            }

            @Override
            public void onSuccess(FoodItemsResponse answer) {
                // refreshData may itself call changeLocations and finish the activity; the pager
                // is still made visible afterwards.
                refreshData(answer);
                mainViewPager.setVisibility(View.VISIBLE);
                hideProgress();
            }
        });
    }

    private void refreshData(FoodItemsResponse answer) {
        // Data that fails validation leads to a settings reset and location selection instead of a
        // half-built screen.
        if (!checkValidSaveData(answer)) {
            changeLocations();
        } else {
            RegionalSettings regionalSettings = answer.getRegionalSettings();

            String notice = regionalSettings.getInfo().getNotice();
            boolean isBlockApp = regionalSettings.getInfo().isBlockApp();
            // A non-empty notice is shown. The block flag chooses between a blocking dialog and a
            // dismissible snackbar.
            if (!TextUtils.isEmpty(notice)) {
                showNotice(notice, isBlockApp);
            }

            // The item list goes through the modifier mapper, then through the basket mapper
            // together with the basket's items, and only then is grouped with the categories into
            // the MenuFood that the menu page shows.
            MapperModifiersInFood mapperModifiersInFood = new MapperModifiersInFood();
            mapperModifiersInFood.map(answer.getItems(), answer.getModifiers());

            MapperCartItemInFood mapperCartItemInFood = new MapperCartItemInFood();
            mapperCartItemInFood.savingFoods(answer.getItems(), basket.getItems());

            ReformatFoodsInCategoriesManager reformatFoodsInCategoriesManager = new ReformatFoodsInCategoriesManager();
            MenuFood menuFood = reformatFoodsInCategoriesManager.run(answer.getItems(), answer.getCategories());

            // The drawer entries built here also define the pager pages, one page per entry.
            LeftMenuManager leftMenuManager = new LeftMenuManager(this, regionalSettings.getInfo());
            final List<LeftMenuItem> leftMenuItems = leftMenuManager.getItems();

            // The pager is built from the list before the entries reach the drawer. goToItem runs
            // last because it searches the drawer adapter for the type.
            initViewPager(leftMenuItems, menuFood);
            leftMenuAdapter.addAll(leftMenuItems);
            goToItem(defaultItemType);

            ShortcutUtils.create(getApplicationContext());
        }
    }

    /**
     * A probe: it reads the notice chain and runs the delivery and total-price calculations only
     * to see whether they throw NullPointerException. Their results are discarded. Any such
     * exception is logged and reported as invalid data by returning false.
     */
    private boolean checkValidSaveData(FoodItemsResponse answer) {
        try {
            answer.getRegionalSettings().getInfo().getNotice();
            new DeliveryManager().isNotFreeDelivery(this);
            new DeliveryManager().checkInNotWork(this);
            new SumManager().getTotalPriceWithDeliveryAndDiscount(this, basket);
        } catch (NullPointerException e) {
            CrashlyticsManager.logThrowable(e);
            return false;
        }
        return true;
    }

    /**
     * Pager position p shows items.get(p), which sits at drawer position p + 1 because of the
     * header.
     */
    private void initViewPager(final List<LeftMenuItem> items, final MenuFood menuFood) {
        final FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public BaseMainFragment getItem(int position) {
                TYPE_ITEM type = items.get(position).getType();
                return createMainFragment(type, menuFood);
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };

        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page's own fragment, as the pager added it (getItem would build a new one).
                BaseMainFragment mainFragment = (BaseMainFragment) pagerAdapter.instantiateItem(mainViewPager, position);
                // Closes the update that instantiateItem opened, as the PagerAdapter contract
                // pairs these calls.
                pagerAdapter.finishUpdate(mainViewPager);
                // Swipes do not pass through goToItem, so currentType, the title and the
                // fragment's data refresh are handled here.
                currentType = items.get(position).getType();
                setTitle(mainFragment.getTitleResId());
                mainFragment.updateData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // An offscreen limit equal to the page count keeps every created page alive, so swiping
        // away never destroys a fragment.
        mainViewPager.setOffscreenPageLimit(items.size());
        mainViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Types without a case here, such as the header, get an EmptyFragment.
     */
    private BaseMainFragment createMainFragment(TYPE_ITEM type, MenuFood menuFood) {
        BaseMainFragment fragment;
        switch (type) {
            case MENU:
                fragment = createMenuFragment(menuFood);
                break;
            case SALE:
                fragment = SalesFragment.getInstance();
                break;
            case REVIEWS:
                fragment = FeedBackFragment.getInstance();
                break;
            case NOTIFICATION:
                fragment = createNotificationFragment();
                break;
            case ORDER_HISTORY:
                fragment = createHistoryFragment();
                break;
            case BASKET:
                fragment = createBasketFragment();
                break;
            case ABOUT:
                fragment = AboutFragment.getInstance();
                break;
            default:
                fragment = EmptyFragment.getInstance();
                break;
        }
        return fragment;
    }

    private BaseMainFragment createMenuFragment(MenuFood menuFood) {
        // The first call decides between the parent-category layout and the flat category list
        // using isExistsParentCategories. Later calls return the cached fragment whatever menuFood
        // holds.
        if (baseMenuFragment != null) {
            return baseMenuFragment;
        }

        return (menuFood.isExistsParentCategories()) ? createParentCategoriesMenuFragment(menuFood) : createCategoriesFragment(menuFood.getCategories());
    }

    private BaseMainFragment createParentCategoriesMenuFragment(MenuFood menuFood) {
        baseMenuFragment = ParentCategoriesMenuFragment.getInstance();
        ((ParentCategoriesMenuFragment) baseMenuFragment).setMenuFood(menuFood);
        ((ParentCategoriesMenuFragment) baseMenuFragment).setListenerCategory(new ParentCategoriesMenuFragment.ListenerCategory() {
            @Override
            public void onCategorySelected(CategoryFood category) {
                // Foods are checked first, so a category with both foods and subcategories opens
                // the food list, and one with neither does nothing. Both screens report back under
                // REQUEST_CODE_SUB_MENU, where RESULT_OK switches to the basket.
                if (category.getFoods() != null) {
                    FoodsMenuActivity.startActivityForResult(MainActivity.this, category, REQUEST_CODE_SUB_MENU);
                } else if (category.getSubCategories() != null) {
                    CategoriesMenuActivity.startActivityForResult(MainActivity.this, category, REQUEST_CODE_SUB_MENU);
                }
            }
        });
        // The menu's basket shortcut moves the pager through goToItem, like a drawer selection.
        baseMenuFragment.setListener(new BaseMenuFragment.Listener() {
            @Override
            public void onGoToBasket() {
                goToItem(TYPE_ITEM.BASKET);
            }
        });
        return baseMenuFragment;
    }

    private BaseMainFragment createCategoriesFragment(List<CategoryFood> categories) {
        // Flat variant: it only receives the category list, with the same basket shortcut as the
        // parent layout.
        baseMenuFragment = CategoriesMenuFragment.getInstance();
        ((CategoriesMenuFragment) baseMenuFragment).setCategoryList(categories);
        baseMenuFragment.setListener(new BaseMenuFragment.Listener() {
            @Override
            public void onGoToBasket() {
                goToItem(TYPE_ITEM.BASKET);
            }
        });
        return baseMenuFragment;
    }

    private BaseMainFragment createNotificationFragment() {
        // Unlike the menu and basket pages, the notification and history pages get a new instance
        // on every call.
        NotificationFragment notificationFragment = NotificationFragment.getInstance();
        notificationFragment.setListener(new NotificationFragment.Listener() {
            @Override
            public void onGoToMenu() {
                goToItem(TYPE_ITEM.MENU);
            }
        });
        return notificationFragment;
    }

    private BaseMainFragment createHistoryFragment() {
        HistoryFragment historyFragment = HistoryFragment.getInstance();
        historyFragment.setListener(new HistoryFragment.Listener() {
            @Override
            public void onGoToMenu() {
                goToItem(TYPE_ITEM.MENU);
            }

            @Override
            public void onGoToBasket() {
                goToItem(TYPE_ITEM.BASKET);
            }
        });
        return historyFragment;
    }

    private BaseMainFragment createBasketFragment() {
        // The instance is reused, but its listener is replaced on each call.
        if (basketFragment == null) {
            basketFragment = BasketFragment.getInstance();
        }
        basketFragment.setListener(new BasketFragment.Listener() {
            @Override
            public void onGoToPersonalInfo(boolean isPickupModeActive) {
                PersonalInfoActivity.startActivityForResult(MainActivity.this, REQUEST_CODE_PERSONAL_INFO, isPickupModeActive);
            }

            @Override
            public void onGoToMenu() {
                goToItem(TYPE_ITEM.MENU);
            }
        });
        return basketFragment;
    }

    /**
     * Does nothing when the type is already current, which also stops duplicate moves from several
     * callers.
     */
    private void goToItem(TYPE_ITEM itemType) {
        if (itemType == currentType) {
            return;
        }

        int selectedPosition = 0;
        // Linear search for the first drawer entry of the type. Example: header, MENU, SALE,
        // BASKET at positions 0 to 3; goToItem(BASKET) stops at 3, checks that entry and shows
        // pager page 2. A type that is absent leaves selectedPosition at 0, the header.
        for (int i = 0; i < leftMenuAdapter.getItemCount(); i++) {
            if (leftMenuAdapter.getItem(i).getType() == itemType) {
                selectedPosition = i;
                break;
            }
        }
        leftMenuAdapter.setItemChecked(selectedPosition);
        // set page with offset position minus header views
        mainViewPager.setCurrentItem(selectedPosition - 1, false);
        currentType = itemType;
    }

    private void showNotice(final String message, boolean isBlockApp) {
        // A blocking notice opens a dialog that cannot be cancelled, and closing it finishes the
        // activity. Other notices appear as a long snackbar.
        if (isBlockApp) {
            showDialogNotice(message, true);
        } else {
            showSnackBarNotice(message);
        }
    }

    private void showDialogNotice(String message, boolean isBlockApp) {
        MessageDialog messageDialog = new MessageDialog(MainActivity.this, message);
        messageDialog.setCancelable(!isBlockApp);
        if (isBlockApp) {
            messageDialog.setListener(new MessageDialog.Listener() {
                @Override
                public void onClose(Context context) {
                    finish();
                }
            });
        }
        messageDialog.show();
    }

    private void showSnackBarNotice(final String message) {
        final ExtendedSnackBar extendedSnackBar = new ExtendedSnackBar(this, message, Snackbar.LENGTH_LONG);
        // The snackbar action dismisses the snackbar and shows the same text in a cancellable,
        // non-blocking dialog.
        extendedSnackBar.setAction(R.string.general_showing, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extendedSnackBar.dismiss();
                showDialogNotice(message, false);
            }
        });
        SnackBarManagers.show(extendedSnackBar.getSnackBar());
    }

    /**
     * Resets all settings through the controller, passing the basket, then opens LocationActivity
     * and finishes this one. Callers should expect the activity to be closing afterwards.
     */
    public void changeLocations() {
        norneNoController.resetAllSettings(basket);
        LocationActivity.startActivity(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. An empty basket takes the default back behaviour.
        // Otherwise the user must confirm leaving.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (basket.isEmpty()) {
            super.onBackPressed();
        } else {
            showConfirmExitDialog();
        }
    }

    private void showConfirmExitDialog() {
        ConfirmExitDialog dialog = new ConfirmExitDialog(this);
        dialog.setListener(new ConfirmExitDialog.Listener() {
            @Override
            public void onPositiveClick() {
                // After clearing the basket, onBackPressed is called again so the same checks run
                // with the cleared basket.
                basket.clear();
                onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK moves the pager: sub-menu screens lead to the basket and personal info to
        // order history. Any other result leaves the current page, and unknown request codes go to
        // the superclass.
        switch (requestCode) {
            // returned from a sub menu screen
            case REQUEST_CODE_SUB_MENU: {
                if (resultCode == RESULT_OK) {
                    goToItem(TYPE_ITEM.BASKET);
                }
                break;
            }
            case REQUEST_CODE_PERSONAL_INFO: {
                if (resultCode == RESULT_OK) {
                    goToItem(TYPE_ITEM.ORDER_HISTORY);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Progress visibility is toggled only here and in hideProgress, around each item load.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
