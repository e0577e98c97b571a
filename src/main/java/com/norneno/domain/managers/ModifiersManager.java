package com.norneno.domain.managers;

import android.content.Context;

import com.norneno.R;
import com.norneno.data.dto.foods.CategoryModifiers;
import com.norneno.data.dto.foods.Food;
import com.norneno.data.dto.foods.FoodParameter;
import com.norneno.data.dto.foods.Modifier;
import com.norneno.presentation.feature.modifiers.view.AbsModifierView;

/**
 * Менеджер для работы с модификаторами
 */

public class ModifiersManager {

    /**
     * Метод добавления модификатора, учитывая ограничения в категории
     *
     * @param modifier обновляемый модификатор
     * @return 0 если успешно, или id ошибки если что-то пошло не так
     */
    public int addModifier(CategoryModifiers categoryModifiers, Modifier modifier, AbsModifierView.NotifyListener listener) {
        // 0 means success. Any other value is the string resource id of the error to show.
        int errorId = 0;

        // ALL_ONE fixes the modifier at one. ALL_UNLIMITED adds one. ONE_ONE resets the whole
        // category and then adds one. ONE_UNLIMITED lets only the modifier already chosen grow, or
        // any modifier when none is chosen.
        switch (categoryModifiers.getSelectType()) {
            case ALL_ONE:
                modifier.setCount(1);
                break;
            case ALL_UNLIMITED:
                modifier.incCount();
                break;
            case ONE_ONE:
                //Добавляем единичку. Удалим предыдущие
                for (Modifier item : categoryModifiers.getModifiers()) {
                    item.setCount(0);
                }
                modifier.incCount();
                break;
            case ONE_UNLIMITED:
                // For example, with A at 2 and B at 0, adding A gives 3. Adding B returns the
                // error and leaves all counts as they are.
                if (modifier.getCount() > 0 || isNotExistModifiers(categoryModifiers)) {
                    modifier.incCount();
                } else {
                    errorId = R.string.error_choose_one_unlimited;
                }
                break;
            default:
                // Unknown select types return 0 without notifying the listener.
                return errorId;
        }

        // The listener is also notified when ONE_UNLIMITED rejects the add, even though no count
        // changed.
        if (listener != null) {
            listener.onNotifyItemChanged();
        }

        return errorId;
    }

    public void removeModifier(Modifier modifier, AbsModifierView.NotifyListener listener) {
        modifier.decCount();
        if (listener != null) {
            listener.onNotifyItemChanged();
        }
    }

    private boolean isNotExistModifiers(CategoryModifiers categoryModifier) {
        for (Modifier modifier : categoryModifier.getModifiers()) {
            if (modifier.getCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Посчитать общее количество модификаторов в блюде
     *
     * @param foodParameter - параметр блюда, у которого нужно просчитать общее количество модификаторов
     * @return - общее количество всех модификаторов
     */
    public int getModifiersCount(FoodParameter foodParameter) {
        int modifierCount = 0;
        // A parameter without modifiers counts as 0.
        if (foodParameter.isHaveModifiers()) {
            for (CategoryModifiers categoryModifier : foodParameter.getCategoryModifiers()) {
                modifierCount += getModifiersCount(categoryModifier);
            }
        }
        return modifierCount;
    }

    /**
     * @param context индентификатор для ресурсов
     * @param food    - блюдо с модификаторами для проверки
     * @return null если условия минимума и максимума соблюдены, или сообщения с ошибкой
     */
    public String checkCountRequiresModifiers(Context context, Food food) {
        // A food without modifiers always passes and gets null.
        if (food.isHaveModifier()) {
            for (CategoryModifiers categoryModifiers : food.getChosenParameter().getCategoryModifiers()) {
                int min = categoryModifiers.getMinimumCount();
                int max = categoryModifiers.getMaximumCount();
                int modifierCount = getModifiersCount(categoryModifiers);
                // A min or max of zero or less means there is no limit. Only the first category
                // that breaks a limit is reported. For example, min 2 with 1 chosen gives the
                // minimum message.
                if ((min > 0) && (modifierCount < min)) {
                    return String.format(context.getString(R.string.error_minimum_modifiers), categoryModifiers.getName(), min);
                } else if ((max > 0) && (modifierCount > max)) {
                    return String.format(context.getString(R.string.error_maximum_modifiers), categoryModifiers.getName(), max);
                }
            }
        }
        return null;
    }

    /**
     * Текущее количество выбранных модификаторов в категории модификаторов блюда
     *
     * @param categoryModifiers - категория модификаторов у которого нужно просчитать общее количество модификаторов
     * @return - общее количество всех модификаторов в текущей категории
     */
    private int getModifiersCount(CategoryModifiers categoryModifiers) {
        int modifierCount = 0;
        for (Modifier modifier : categoryModifiers.getModifiers()) {
            modifierCount += modifier.getCount();
        }
        return modifierCount;
    }

    /**
     * Валидация обязательного выбора какой-либо категории модификаторов
     *
     * @return true, если все обязательные модификаторы заданы
     */
    public boolean validateRequiredModifiers(Food food) {
        for (CategoryModifiers categoryModifiers : food.getChosenParameter().getCategoryModifiers()) {
            // Required means at least one modifier is chosen, whatever the category's minimum
            // count.
            if(categoryModifiers.isRequired() && getModifiersCount(categoryModifiers)==0){
                return false;
            }
        }

        return true;
    }
}
