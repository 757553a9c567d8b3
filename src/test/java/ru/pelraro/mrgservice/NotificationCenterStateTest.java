/*
 * Checks that NotificationCenterState stores its per-type rules so that a fresh instance sees them
 * after restoreState. The app context is set first because the state is read and written through
 * it. After disabling 2, type 3 reads as enabled and type 1 as disabled. After disabling 3 and
 * enabling 7 on the restored instance, a third instance is expected to report both 2 and 3 as
 * enabled.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterStateTest {

    @Test
    public void typeRulesPersistThroughRestoreState() {
        MRGService.setAppContext(RuntimeEnvironment.getApplication());
        NotificationCenterState state = new NotificationCenterState();
        state.disableNotifications(2);

        NotificationCenterState restored = new NotificationCenterState();
        restored.restoreState();
        assertFalse(restored.isNotificationsEnabled(2));
        assertTrue(restored.isNotificationsEnabled(3));
        assertFalse(restored.isNotificationsEnabled(1));

        restored.disableNotifications(3);
        restored.enableNotifications(7);
        NotificationCenterState again = new NotificationCenterState();
        again.restoreState();
        assertTrue(again.isNotificationsEnabled(2));
        assertTrue(again.isNotificationsEnabled(3));
    }
}
