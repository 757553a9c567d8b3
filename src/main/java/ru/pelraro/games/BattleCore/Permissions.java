/*
 * Maps the two supported runtime permissions to integer codes shared with native code, checks
 * whether one is held, and runs the request flow. requestPermission stores the dialog texts in the
 * static localizations field and moves to the UI thread. There, checkPermissions either shows an
 * explanation dialog first or asks the system directly. The answer then goes to
 * onRequestPermissionsResult, which reports a grant to native code on the GL thread. When the
 * system will no longer prompt, it instead offers a dialog that opens the app's settings page. The
 * rationaleShowedFromCheck flag carries state from the check to that result handler.
 */
package ru.pelraro.games.BattleCore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class Permissions {
    /**
     * Request code passed to every requestPermissions call here; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSION = 2156342;
    /**
     * Set on each checkPermissions run: true when that run showed the explanation dialog itself.
     * The result handler reads it so a denial after that explanation does not also pop up the
     * settings dialog.
     */
    private static boolean rationaleShowedFromCheck = false;
    private static String TAG = Permissions.class.getName();

    /**
     * Dialog texts from the most recent requestPermission call that got past its version and type
     * checks, replacing earlier ones. The result handler uses them to build the settings dialog;
     * until the first such call this is null.
     */
    private static Localizations localizations;

    /**
     * Holds the eight caller-supplied strings for both dialog variants: the plain explanation
     * (rationale*) and the settings prompt (rationaleSettings*). The header and cancel button text
     * are shared by both variants.
     */
    private static class Localizations {
        String rationaleHeader;
        String rationaleDescription;
        String rationaleOkButton;
        String rationaleCancelButton;
        String rationaleCanceledToast;
        String rationaleSettingsDescription;
        String rationaleSettingsOkButton;
        String rationaleSettingsCanceledToast;

        Localizations(String rationaleHeader, String rationaleDescription, String rationaleOkButton
                , String rationaleCancelButton, String rationaleCanceledToast
                , String rationaleSettingsDescription, String rationaleSettingsOkButton
                , String rationaleSettingsCanceledToast) {
            this.rationaleHeader = rationaleHeader;
            this.rationaleDescription = rationaleDescription;
            this.rationaleOkButton = rationaleOkButton;
            this.rationaleCancelButton = rationaleCancelButton;
            this.rationaleCanceledToast = rationaleCanceledToast;
            this.rationaleSettingsDescription = rationaleSettingsDescription;
            this.rationaleSettingsOkButton = rationaleSettingsOkButton;
            this.rationaleSettingsCanceledToast = rationaleSettingsCanceledToast;
        }
    };

    /**
     * Inverse of permissionNameByType: returns 1 for the accounts permission and 2 for
     * external-storage write. Any other name gives -1. A null argument throws, since equals is
     * called on it.
     */
    private static int permissionTypeByName(String permission)
    {
        if (permission.equals(Manifest.permission.GET_ACCOUNTS))
        {
            return 1;
        }
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            return 2;
        }
        return -1;
    }

    /**
     * Converts the integer code used across the native bridge into a manifest permission name.
     * Codes other than 1 and 2 give null, which each caller treats as an unknown type and logs.
     */
    private static String permissionNameByType(int permissionType)
    {
        if (permissionType == 1)
        {
            return Manifest.permission.GET_ACCOUNTS;
        }
        if (permissionType == 2)
        {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return null;
    }

    /**
     * Return true if permission already given, or for previous android versions than 23
     */
    static boolean hasPermission(int permissionType)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }
        // An unknown code logs an error and reports false, so native code sees it as not granted.
        String permission = permissionNameByType(permissionType);
        if (permission == null)
        {
            Log.e(TAG, "BattleCoreActivity.hasPermission unknown permissionType " + permissionType);
            return false;
        }
        // Starts as DENIED so that if getActivity() or checkSelfPermission throws, the exception
        // is printed and the method still returns false.
        int permissionResult = PackageManager.PERMISSION_DENIED;
        try
        {
            permissionResult = BattleCoreActivity.getActivity().checkSelfPermission(permission);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (permissionResult != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    /**
     * Handles only results with the local request code and exactly one permission. If the user
     * denied it and the system no longer offers a rationale, further prompts will not appear. In
     * that case the settings variant of the dialog (permission argument null) is shown, unless
     * checkPermissions already showed its own explanation. A grant is mapped back to its integer
     * code and reported to native code; names outside the two known permissions are dropped.
     */
    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION: {
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    // User answered "don't ask again"
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(BattleCoreActivity.getActivity(), permissions[0]))
                    {
                        if (rationaleShowedFromCheck == false)
                        {
                            // show default rationale
                            showRationaleWindow(null, localizations);
                        }
                    }
                }
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Example: a grant for WRITE_EXTERNAL_STORAGE maps to code 2, which is then
                    // passed to JniBridge.permissionGranted.
                    final int permissionType = permissionTypeByName(permissions[0]);
                    if (permissionType == -1)
                    {
                        return;
                    }
                    // Handed to the GL thread with runOnGLThread before native code is called.
                    BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JniBridge.permissionGranted(permissionType);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Before Android 6 nothing is requested and only an error is logged; hasPermission already
     * returns true on those versions. Otherwise the texts replace those from any earlier call. The
     * check then runs on the UI thread because it may show a dialog or the system prompt.
     */
    static void requestPermission(int permissionType
            , final String rationaleHeader
            , final String rationaleDescription
            , final String rationaleOkButton
            , final String rationaleCancelButton
            , final String rationaleCanceledToast
            , final String rationaleSettingsDescription
            , final String rationaleSettingsOkButton
            , final String rationaleSettingsCanceledToast)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "requestPermission not supported on android version < 6");
            return;
        }
        try
        {
            final String permissionString = permissionNameByType(permissionType);
            if (permissionString == null)
            {
                Log.e(TAG, "Permissions.requestPermission unknown permissionType " + permissionType);
                return;
            }
            // Kept in the static field, not just captured by the runnable, because the result
            // handler never sees these arguments but may still need them for the settings dialog.
            localizations = new Localizations( rationaleHeader
                    , rationaleDescription
                    , rationaleOkButton
                    , rationaleCancelButton
                    , rationaleCanceledToast
                    , rationaleSettingsDescription
                    , rationaleSettingsOkButton
                    , rationaleSettingsCanceledToast);
            Log.d(TAG, "Request permissions: " + permissionString);
            BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkPermissions(permissionString, localizations);
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "BattleCoreActivity.requestPermission error: " + e.toString());
        }
    }

    /**
     * If the system says a rationale should be shown, the explanation dialog comes first and its
     * OK button issues the request. Otherwise the system prompt is requested at once. The flag is
     * written in both branches, so it always reflects the latest check. The nested catch keeps a
     * failing request from reaching the outer handler with a different log message.
     */
    private static void checkPermissions(final String permission, final Localizations localizations)
    {
        try
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(BattleCoreActivity.getActivity(), permission))
            {
                // show some rationale
                rationaleShowedFromCheck = true;
                showRationaleWindow(permission, localizations);
            }
            else
            {
                rationaleShowedFromCheck = false;
                // Show dialog
                try
                {
                    ActivityCompat.requestPermissions(BattleCoreActivity.getActivity(), new String[]{permission}, REQUEST_CODE_ASK_PERMISSION);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "BattleCoreActivity.checkPermissions inner error: " + e.toString());
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "BattleCoreActivity.checkPermissions error: " + e.toString());
        }
    }

    /**
     * A null permission selects the settings variant: settings description, a settings OK button
     * that opens this app's details page in system settings, and the settings cancel toast. A
     * non-null permission selects the explanation variant, whose OK button issues the system
     * request with REQUEST_CODE_ASK_PERMISSION. Both the cancel button and cancelling the dialog
     * show the toast that matches the variant.
     */
    private static void showRationaleWindow(final String permission, final Localizations localizations)
    {
        // Wraps the activity in the Material light alert theme so the dialog's look does not
        // depend on the activity's own theme.
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(BattleCoreActivity.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert));
        adb.setCancelable(true)
                .setTitle(localizations.rationaleHeader)
                .setMessage(permission == null? localizations.rationaleSettingsDescription : localizations.rationaleDescription)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(localizations.rationaleCancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(BattleCoreActivity.getActivity()
                                        , permission == null? localizations.rationaleSettingsCanceledToast : localizations.rationaleCanceledToast
                                        , Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(BattleCoreActivity.getActivity()
                                , permission == null? localizations.rationaleSettingsCanceledToast : localizations.rationaleCanceledToast
                                , Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        if (permission == null) {
            adb.setPositiveButton(localizations.rationaleSettingsOkButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI makes the settings screen open on this app's own details
                    // page.
                    intent.setData(Uri.fromParts("package", BattleCoreActivity.getActivity().getPackageName(), null));
                    BattleCoreActivity.getActivity().startActivityForResult(intent, 124452);
                }
            });
        } else {
            adb.setPositiveButton(localizations.rationaleOkButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // no permission in system dialog - show dialog
                    try
                    {
                        ActivityCompat.requestPermissions(BattleCoreActivity.getActivity(), new String[]{permission}, REQUEST_CODE_ASK_PERMISSION);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "BattleCoreActivity.checkPermissions inner error: " + e.toString());
                    }
                }
            });
        }
        AlertDialog ad = adb.create();
        // Touching outside does not dismiss the dialog, but setCancelable(true) still lets the
        // back key cancel it, which shows the cancel toast.
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }
}
