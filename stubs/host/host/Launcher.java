/*
 * Stand-in for the device that starts the game: starts the stub server (which points the
 * program's settings at it), launches BattleCoreActivity under Robolectric through create, start
 * and resume, then authorizes a player as the engine does after its login, prints the log (Logcat)
 * to stdout and exits with the run's result.
 *
 *     mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.Launcher -Drobolectric.usePreinstrumentedJars=false
 */
package host;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.StatisticsManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        StubServer.start();
        Robolectric.buildActivity(BattleCoreActivity.class).create().start().resume();
        StatisticsManager.authorize(1);
        // Let the started services finish their first background work.
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
