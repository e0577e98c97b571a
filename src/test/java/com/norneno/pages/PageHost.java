package com.norneno.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norneno.AppHost;
import com.norneno.R;
import com.norneno.data.dto.leftmenu.TYPE_ITEM;
import com.norneno.presentation.base.view.LoadingItemView;
import com.norneno.presentation.feature.locations.activity.LocationActivity;
import com.norneno.presentation.feature.main.activity.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.robolectric.android.controller.ActivityController;

/** Opens a page of the main screen the way a launcher shortcut does, past a stored location. */
public final class PageHost {

    private PageHost() {
    }

    /** A shortcut-like start of a page: LocationActivity with the item type, then the MainActivity it starts. */
    static ActivityController<MainActivity> open(final Application app, final TYPE_ITEM type) throws Exception {
        Intent shortcut = new Intent(app, LocationActivity.class).putExtra(LocationActivity.EXTRA_TYPE_ITEM, type.name());
        AppHost.launch(LocationActivity.class, shortcut);
        ActivityController<MainActivity> main = AppHost.launch(MainActivity.class, AppHost.nextStartedActivity());
        View progress = main.get().findViewById(R.id.progress_view);
        AppHost.runUntil(() -> progress.getVisibility() != View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_view_pager).getVisibility());
        return main;
    }

    /** Lays a list out at a phone's size, so it binds the rows in view. */
    static void layout(final RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Scrolls an endless list to its end until no more pages come (the loading row at the end
     * asks for the next one), then gives the text of the view textId of every row, in order.
     */
    static List<String> scrollThrough(final RecyclerView list, final int textId) throws Exception {
        while (true) {
            int count = list.getAdapter().getItemCount();
            assertTrue("the list never ends", count < 200);
            list.scrollToPosition(count - 1);
            layout(list);
            if (!(list.findViewHolderForAdapterPosition(count - 1).itemView instanceof LoadingItemView)) {
                break;
            }
            AppHost.runUntil(() -> list.getAdapter().getItemCount() != count, 20000);
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list);
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Sends the app's HTTP through a proxy: a query for which answer gives a text gets that text
     * (with HTTP 500 for "500"), every other request goes on to the stand-in server. For what the
     * stand-in server never answers. Closing it restores the direct network.
     */
    public static Closeable network(final Function<String, String> answer) throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String query = String.valueOf(uri.getRawQuery());
            String text = answer.apply(query);
            byte[] body;
            if (text == null) {
                try (InputStream in = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + uri.getRawPath()
                        + (uri.getRawQuery() == null ? "" : "?" + query)).openConnection(Proxy.NO_PROXY).getInputStream()) {
                    body = readAll(in);
                }
            } else {
                body = text.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders("500".equals(text) ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        ExecutorService threads = Executors.newCachedThreadPool();
        proxy.setExecutor(threads);
        proxy.start();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(final URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(final URI uri, final SocketAddress address, final IOException e) {
            }
        });
        return () -> {
            ProxySelector.setDefault(direct);
            proxy.stop(0);
            threads.shutdown();
        };
    }

    static byte[] readAll(final InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** A list action of the stand-in server, straight from it (no paging). */
    public static JsonArray serverList(final String query, final String key) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(get(query), StandardCharsets.UTF_8)) {
            JsonObject answer = new JsonParser().parse(reader).getAsJsonObject();
            return answer.getAsJsonArray(key);
        }
    }

    static InputStream get(final String query) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/?" + query)
                .openConnection(Proxy.NO_PROXY);
        return connection.getInputStream();
    }
}
