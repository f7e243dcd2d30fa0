package com.ixvalia.yueme.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run of the app under Robolectric, done as the device and its user would: the launcher
 * intent, the permission dialogs answered "allow", SoLoader in test mode (no native libraries here), activities
 * opened when the app starts them (results handed back through a Parcel, singleTask reused), the main looper idled while the
 * app's network replies arrive. It reads what is shown and draws the screen; it never touches the app's state.
 */
public class AppDriver {

    /** The started activities, oldest first. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each started activity: {requesting activity, request intent} when it was started for a result. */
    private final List<Object[]> requests = new ArrayList<>();
    /** Intents the app started that no activity of the app answers (installer, settings, camera, ...). */
    public final List<Intent> external = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    public AppDriver() {
        SoLoader.setInTestMode();
    }

    /**
     * The backend the app talks to: the one named by the system property yueme.host, else a backend stand-in
     * started in this JVM on a free port (once per JVM; its address goes into yueme.host before the app reads it).
     */
    public static String backend() {
        if (System.getProperty("yueme.host") == null) {
            int port;
            try {
                port = backend.Backend.start(0).getPort();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            System.setProperty("yueme.host", "http://127.0.0.1:" + port + "/");
        }
        return System.getProperty("yueme.host");
    }

    /** Starts the launcher activity as the home screen would and runs until the app is idle. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("no launcher activity");
        }
        open(intent, null);
        return run(8000);
    }

    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Idles the main looper, answers permission requests, opens started activities and closes finished ones,
     * until nothing happened for a while (network replies included) or maxMillis passed.
     */
    public Activity run(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = answerPermissions() | openStarted() | closeFinished()
                    | ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            long now = System.currentTimeMillis();
            if (acted) {
                quietSince = now;
            } else if (now - quietSince > 1500) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current();
    }

    private boolean answerPermissions() {
        Activity a = current();
        if (a == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || req == answered) {
            return false;
        }
        answered = req;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return true;
    }

    private boolean openStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        Activity requester = null;
        if (forResult != null && forResult.intent == next) {
            shadowOf(app).getNextStartedActivityForResult();
            requester = current();
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            return true;  // the permission dialog, answered by answerPermissions()
        }
        if (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(app.getPackageName())) {
            external.add(next);
            return true;
        }
        open(next, requester);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity requester) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        int clearTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        if ((intent.getFlags() & clearTask) == clearTask) {
            for (int j = stack.size() - 1; j >= 0; j--) {
                finishAndDrop(j);  // the task is cleared before the new activity starts
            }
        }
        Activity top = current();
        for (int i = 0; i < stack.size(); i++) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().getClass() == cls && !c.get().isFinishing() && singleTask(intent)) {
                for (int j = stack.size() - 1; j > i; j--) {
                    finishAndDrop(j);
                }
                c.newIntent(intent).restart().resume();
                return;
            }
        }
        if (top != null) {
            stack.get(indexOf(top)).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requests.add(requester == null ? null : new Object[]{requester, intent});
    }

    private boolean singleTask(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int indexOf(Activity a) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get() == a) {
                return i;
            }
        }
        return -1;
    }

    private void finishAndDrop(int i) {
        ActivityController<? extends Activity> c = stack.get(i);
        if (!c.get().isFinishing()) {
            c.get().finish();
        }
        c.pause().stop().destroy();
        stack.remove(i);
        requests.remove(i);
    }

    private boolean closeFinished() {
        boolean acted = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing() || a.isDestroyed()) {
                continue;
            }
            Object[] req = requests.get(i);
            boolean wasTop = current() == null || indexOf(current()) < i;
            c.pause().stop().destroy();
            stack.remove(i);
            requests.remove(i);
            if (req != null && !((Activity) req[0]).isDestroyed()) {
                shadowOf((Activity) req[0]).receiveResult((Intent) req[1],
                        shadowOf(a).getResultCode(), parcelled(shadowOf(a).getResultIntent()));
            }
            Activity top = current();
            if (wasTop && top != null) {
                stack.get(indexOf(top)).restart().resume();
            }
            acted = true;
        }
        return acted;
    }

    /** A result as the requester gets it on a phone: a copy through a Parcel. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Presses Back on the shown activity. */
    public Activity back() {
        Activity a = current();
        if (a != null) {
            a.onBackPressed();
        }
        return run(3000);
    }

    /** The dialog shown over the activity, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts a user sees: the shown dialog's, else the shown activity's. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            collect(d.getWindow().getDecorView(), out);
        } else if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the shown activity (and a dialog over it) into a PNG file. */
    public void png(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
