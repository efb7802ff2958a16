package com.taldania.runapp;

import static org.junit.Assert.assertNotNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;
import com.taldania.runapp.NativeModule.CommonModule;
import com.taldania.runapp.NativeModule.CommonPackage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Joins the parts for the tests as the start does: React Native's part is played here. */
public class Host {
    public final MainActivity activity;
    public final ReactApplicationContext context;
    public final CommonModule module;

    public Host() {
        this(Robolectric.buildActivity(MainActivity.class));
    }

    public Host(ActivityController<MainActivity> controller) {
        activity = controller.setup().get();
        context = new ReactApplicationContext(activity.getApplication());
        context.onHostResume(activity);
        module = (CommonModule) new CommonPackage().createNativeModules(context).get(0);
    }

    /** Calls a job as JavaScript would and gives the first value handed to its callback. */
    public static Object call(Consumer<Callback> job) throws InterruptedException {
        BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(2);
        job.accept(answers::add);
        Object[] args = answers.poll(30, TimeUnit.SECONDS);
        assertNotNull("the callback was not invoked", args);
        return args[0];
    }

    /** Serves body over HTTP on 127.0.0.1 and gives its URL. */
    public static String serve(byte[] body) throws IOException {
        return serve(200, body);
    }

    /** Serves body with the given status. */
    public static String serve(int status, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }
}
