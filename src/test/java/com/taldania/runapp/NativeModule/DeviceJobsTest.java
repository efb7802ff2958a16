/*
 * Drives CommonModule's device jobs on a MainActivity that Robolectric builds and Host wires to
 * the bridge context. Each test fakes one piece of the platform through Robolectric shadows:
 * sensors, granted permissions, the power manager, the package manager or System.exit. It then
 * checks what the module hands its callback or which intent the activity was asked to start. Tests
 * that need no current activity clear it with onHostResume(null).
 */
package com.taldania.runapp.NativeModule;

import static com.taldania.runapp.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.WritableMap;
import com.taldania.runapp.Host;
import com.taldania.runapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Test
    public void sportStepsPreferTheStepCounterAndFallBackToTheAccelerometer() throws Exception {
        // The controller is built but not set up yet, so the sensors can be added before onCreate
        // asks the sensor manager for them; added after setup, no listener would be registered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ShadowSensorManager sensors = shadowOf(
                (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(counter);
        sensors.addSensor(accelerometer);
        // Host runs setup here, so onCreate registers the activity for both sensors.
        CommonModule module = new Host(controller).module;

        // Traced through the thresholds: 9.8 and 13 count nothing because nothing has fallen below
        // 8.5 yet, 6 arms, 13 counts one, 9.8 is ignored, 6 arms again, 12.5 counts two, and 12
        // comes while unarmed.
        for (float z : new float[]{9.8f, 13f, 6f, 13f, 9.8f, 6f, 12.5f, 12f}) {
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
        }
        assertEquals(2, call(module::getSportStep));
        // No counter event has arrived, so the counter's count is still 0.
        assertEquals(0, call(module::getSportStepSensor));

        // The first total, 1000, becomes the base; 1012 then gives 1012 - 1000 = 12.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1012}).build());
        // Once the counter has reported, getSportStep is expected to give the counter's 12 rather
        // than the accelerometer's 2.
        assertEquals(12, call(module::getSportStep));
        assertEquals(12, call(module::getSportStepSensor));
    }

    @Test
    public void versionComesFromTheManifestAndPermissionsAreChecked() throws Exception {
        Host host = new Host();
        CommonModule module = host.module;
        // The version map carries code 0 and the version code and name of the test build.
        WritableMap version = (WritableMap) call(module::getVersion);
        assertEquals(0, version.getInt("code"));
        assertEquals(1, version.getInt("versionCode"));
        assertEquals("1.0", version.getString("versionName"));
        // The answer is -1 with none of the four permissions granted, and 0 once camera, audio and
        // both storage permissions are.
        assertEquals(-1, call(module::hasVideoRecordPermissions));
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(0, call(module::hasVideoRecordPermissions));
    }

    @Test
    public void batteryOptimizationsAreReportedAndRequestedWhenNotExempt() throws Exception {
        Host host = new Host();
        PowerManager power = (PowerManager) host.activity.getSystemService(Context.POWER_SERVICE);
        // Gives the request intent, with this package's URI, a settings activity to resolve to, as
        // a device would have.
        Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:com.taldania.runapp"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.name = "RequestIgnoreBatteryOptimizations";
        handler.activityInfo.applicationInfo = new ApplicationInfo();
        handler.activityInfo.applicationInfo.packageName = "com.android.settings";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(request, handler);

        // Exempt from optimizations: the module answers the string "0" and starts nothing.
        shadowOf(power).setIgnoringBatteryOptimizations("com.taldania.runapp", true);
        assertEquals("0", call(host.module::getBatteryOptimizations));
        host.module.setBatteryOptimizations();
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        // Not exempt: the answer is "1" and setBatteryOptimizations starts the request intent for
        // this package.
        shadowOf(power).setIgnoringBatteryOptimizations("com.taldania.runapp", false);
        assertEquals("1", call(host.module::getBatteryOptimizations));
        host.module.setBatteryOptimizations();
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:com.taldania.runapp", started.getDataString());
    }

    @Test
    public void screenOnFlagIsSetAndClearedWhileAnActivityIsCurrent() {
        Host host = new Host();
        // FLAG_KEEP_SCREEN_ON is set and then cleared on the current activity's window.
        host.module.setScreenOn();
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        host.module.clearScreenOn();
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With no current activity both calls must return without throwing; the test has no other
        // check for this case.
        host.context.onHostResume(null);
        host.module.setScreenOn();
        host.module.clearScreenOn();
    }

    @Test
    public void networkSettingsOpenOnlyWithACurrentActivity() throws Exception {
        Host host = new Host();
        // The answer is true, with a general settings screen started, while an activity is
        // current, and false once none is.
        assertEquals(true, call(host.module::openNetworkSettings));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());

        host.context.onHostResume(null);
        assertEquals(false, call(host.module::openNetworkSettings));
    }

    @Test
    public void activitiesStartByClassNameAndUnknownOnesThrow() {
        Host host = new Host();
        host.module.startActivityByClassname(MainActivity.class.getName(), null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        // A class name that does not load reaches the caller as a
        // JSApplicationIllegalArgumentException.
        assertThrows(JSApplicationIllegalArgumentException.class,
                () -> host.module.startActivityByClassname("com.taldania.runapp.Missing", null));
    }

    @Test
    public void qqCustomerServiceOpensQqOrSaysItIsMissing() {
        Host host = new Host();
        // Without the target package installed, the module shows the toast checked below and
        // starts nothing.
        host.module.startQQCustomerService("12345", null);
        assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once the package is installed, a view intent carrying the uin passed in is started.
        shadowOf(host.activity.getPackageManager()).installPackage(qq);
        host.module.startQQCustomerService("12345", null);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1", started.getDataString());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAppFinishesTheActivityThenExits() {
        Host host = new Host();
        // checkPermission allows everything so that installing and removing this manager works,
        // while checkExit turns System.exit into an exception carrying the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.module.exitApp();
            // The exit is expected only when the main looper is idled, not during exitApp itself.
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> shadowOf(Looper.getMainLooper()).idle());
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally so that a failing assertion does not leave System.exit blocked
            // for the rest of the run.
            System.setSecurityManager(null);
        }
        // exitApp also finishes the activity.
        assertTrue(host.activity.isFinishing());
    }
}
