package com.mileza.androidliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ContentServer;

/**
 * Plays Android's and the user's part for the app under Robolectric: launches activities from
 * the manifest, lets the main looper and its clock run, runs the services that are started,
 * follows startActivity, and grants the permissions the app asks for.
 */
public class Device {

    /** The content server stand-in, on the port WEBSERVICE_URL names. */
    public static Object server() throws Exception {
        return com.alnevia.android.sdk.SdkTestSupport.serverOutsideSandbox(ContentServer.class, ContentServer.DEFAULT_PORT);
    }

    /** imei_number -> user_device_id of the devices registered with the server. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> registeredDevices() throws Exception {
        Object server = server();
        return (Map<String, String>) server.getClass().getField("devices").get(server);
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new IdentityHashMap<>();
    private final Set<ActivityController<?>> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Thread> services = new ArrayList<>();
    /** What the app asked other apps to do, oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** What the user does at each step, if anything. */
    public Runnable user;
    /** Printed with each screen the app reaches; null keeps quiet. */
    public java.io.PrintStream log;

    public Device() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // the screen below pauses, the new one comes up, then the one below stops
            ActivityController<? extends Activity> below = top();
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (below != null) {
                below.stop();
                stopped.add(below);
            }
            activities.add(controller);
            if (log != null) {
                log.println("Screen: " + type.getSimpleName());
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher to the product list: the category tapped and its magnets downloaded. */
    public ProductListActivity openList() throws InterruptedException {
        ProductCategoryActivity category = launchToCategory();
        ((android.support.v7.widget.RecyclerView) category.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        return waitFor(ProductListActivity.class, Duration.ofSeconds(20));
    }

    /** From the launcher to the details of the magnet at the given position of the list. */
    public ProductDetailsActivity openDetails(int position) throws InterruptedException {
        ProductListActivity list = openList();
        ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_thumbnail).performClick();
        return waitFor(ProductDetailsActivity.class, Duration.ofSeconds(20));
    }

    /** Launches the app and waits for the category screen, as a user does after the splash. */
    public ProductCategoryActivity launchToCategory() throws InterruptedException {
        user = Device::acceptPermissionNotice;
        launch();
        runUntil(() -> current() instanceof ProductCategoryActivity, Duration.ofSeconds(30));
        run(Duration.ofMillis(500), Duration.ofMillis(100));
        return (ProductCategoryActivity) current();
    }

    /** Waits until the given screen is the one in front. */
    public <T extends Activity> T waitFor(Class<T> screen, Duration limit) throws InterruptedException {
        runUntil(() -> screen.isInstance(current()), limit);
        run(Duration.ofMillis(300), Duration.ofMillis(100));
        return screen.cast(current());
    }

    /** The newest activity that is not finishing, or null. */
    public Activity current() {
        ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get();
    }

    /** Runs the device for a while in steps of the given length. */
    public void run(Duration total, Duration step) throws InterruptedException {
        long steps = total.toMillis() / step.toMillis();
        for (long i = 0; i < steps; i++) {
            step(step);
        }
    }

    /** Runs the device until the condition holds; fails after the given device time. */
    public void runUntil(BooleanSupplier condition, Duration limit) throws InterruptedException {
        long steps = limit.toMillis() / 100;
        for (long i = 0; i < steps && !condition.getAsBoolean(); i++) {
            step(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached within " + limit + "; screen: " + current());
        }
    }

    private void step(Duration step) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(step);
        Thread.sleep(5);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            } else {
                outside.add(next);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            answerPermissionRequest(controller.get());
        }
        if (user != null) {
            user.run();
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                if (!stopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        // the screen that comes back to the front is restarted
        ActivityController<? extends Activity> top = top();
        if (top != null && stopped.remove(top)) {
            top.restart().resume();
        }
    }

    private ActivityController<? extends Activity> top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The user allows what the app asks for. */
    private void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.get(activity) == request || activity.isFinishing()) {
            return;
        }
        answered.put(activity, request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // the answer travels back the way the system's permission screen sends it
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** Runs an IntentService's work on its own thread, as its worker thread does. */
    private void runService(final Intent intent) {
        try {
            final Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(type)) {
                return;
            }
            @SuppressWarnings("unchecked")
            final IntentService service = Robolectric.buildService((Class<IntentService>) type, intent).create().get();
            // Android sends a copy of each broadcast; Robolectric would deliver the sender's own
            // Intent, which the services reuse and change before it is delivered.
            Field base = ContextWrapper.class.getDeclaredField("mBase");
            base.setAccessible(true);
            base.set(service, new ContextWrapper((Context) base.get(service)) {
                @Override
                public void sendBroadcast(Intent broadcast) {
                    super.sendBroadcast(new Intent(broadcast));
                }
            });
            final Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            Thread worker = new Thread(() -> {
                try {
                    onHandleIntent.invoke(service, intent);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, "IntentService[" + type.getSimpleName() + "]");
            services.add(worker);
            worker.start();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the services started so far to finish their work. */
    public void awaitServices() throws InterruptedException {
        for (Thread worker : services) {
            while (worker.isAlive()) {
                step(Duration.ofMillis(50));
            }
        }
    }

    /** The dialog on screen, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the one-button dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.text_view_dialog_message);
        return message == null ? null : message.getText().toString();
    }

    /** The user reads the splash's permission notice and presses OK. */
    public static void acceptPermissionNotice() {
        String message = dialogMessage();
        if (message != null && message.contains("access permissions")) {
            dialog().findViewById(R.id.button_ok).performClick();
        }
    }

    /** Every text shown in a view tree, for printing what a screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
