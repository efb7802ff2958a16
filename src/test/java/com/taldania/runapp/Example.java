package com.taldania.runapp;

import static com.taldania.runapp.Host.call;

import com.taldania.runapp.NativeModule.CommonModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays Android and starts MainActivity, Host plays React Native's part,
 * and the module is called as JavaScript would call it.
 * Run with: mvn -B -ntp test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    @Test
    public void run() throws Exception {
        CommonModule module = new Host().module;

        System.out.println("getVersion: " + call(module::getVersion));
        String path = (String) call(cb -> module.createQRCode("hello from runapp", 300, 300, "", cb));
        System.out.println("createQRCode: " + path);
        System.out.println("decodeBarcode: " + call(cb -> module.decodeBarcode(path, cb)));
        System.out.println("getSportStep: " + call(module::getSportStep));
    }
}
