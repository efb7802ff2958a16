package com.taldania.runapp;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.taldania.runapp.NativeModule.CommonModule;
import com.taldania.runapp.NativeModule.CommonPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays Android and starts MainActivity, this class plays React Native's
 * part, and the module is called as JavaScript would call it.
 * Run with: mvn -B -ntp test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
    private final Callback callback = args -> answers.add(args);

    private Object answer(String job) throws InterruptedException {
        Object[] args = answers.poll(30, TimeUnit.SECONDS);
        System.out.println(job + ": " + Arrays.toString(args));
        return args[0];
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.onHostResume(activity);
        CommonModule module = (CommonModule) new CommonPackage().createNativeModules(context).get(0);

        module.getVersion(callback);
        answer("getVersion");
        module.createQRCode("hello from runapp", 300, 300, "", callback);
        String path = (String) answer("createQRCode");
        module.decodeBarcode(path, callback);
        answer("decodeBarcode");
        module.getSportStep(callback);
        answer("getSportStep");
    }
}
