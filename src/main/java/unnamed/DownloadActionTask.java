/*
 * Runs one details-screen action against a DetailsViewModel, chosen by actionId when it is invoked
 * as a Function0. Actions either call into the view model (advanceAction, install,
 * uninstallPackage) or rewrite its state flow. Each rewrite loops on compareAndSet, rebuilding
 * from the latest value with DetailsState.copy until no other update has come in between. Where an
 * action both updates state and acts, it reads the value it needs first, then clears the state,
 * then acts.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class DownloadActionTask implements Function0<Unit> {
    public final DetailsViewModel viewModel;
    public final Context context;
    /**
     * Selects the branch in invoke: 0, 1, 2 and 3 have their own cases, and any other value runs
     * the install-result refresh.
     */
    public final byte actionId;

    public DownloadActionTask(DetailsViewModel detailsViewModel, Context context, byte actionId) {
        this.actionId = actionId;
        this.viewModel = detailsViewModel;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.actionId) {
            case 0:
                this.viewModel.advanceAction(this.context);
                return Unit.INSTANCE;
            case 1:
                DetailsState value = this.viewModel.uiState.getValue();
                PackageReplacementPrompt prompt = value.packageReplacementPrompt;
                if (prompt != null) {
                    // prompt stays in a local variable, so uninstallPackage still receives its
                    // package name after the state no longer holds the prompt.
                    this.viewModel.pendingPackageName = prompt.packageName;
                    MutableStateFlow<DetailsState> mutableDetailsState = this.viewModel.state;
                    while (true) {
                        DetailsState current = mutableDetailsState.getValue();
                        // Mask -1 with mask2 1 keeps every field except packageReplacementPrompt,
                        // which becomes null.
                        if (mutableDetailsState.compareAndSet(current, DetailsState.copy(current, null, null, null, null, false, null, null, null, null, false, 0, 0L, 0L, false, null, null, null, null, null, false, false, null, null, null, null, null, null, false, null, -1, 1))) {
                            break;
                        }
                    }
                    DetailsViewModel.uninstallPackage(this.context, prompt.packageName);
                }
                return Unit.INSTANCE;
            case 2:
                // Does nothing once a download has started.
                if (this.viewModel.downloadStarted) {
                    return Unit.INSTANCE;
                }
                StoreBundle storeBundle = this.viewModel.uiState.getValue().invalidDownloadedApkFiles;
                if (storeBundle != null) {
                    MutableStateFlow<DetailsState> mutableDetailsState = this.viewModel.state;
                    while (true) {
                        DetailsState current = mutableDetailsState.getValue();
                        // Mask -503316481 has only bits 33554432 to 268435456 clear, so exactly
                        // the four invalid-download fields become null. mask2 3 keeps both of its
                        // fields.
                        if (mutableDetailsState.compareAndSet(current, DetailsState.copy(current, null, null, null, null, false, null, null, null, null, false, 0, 0L, 0L, false, null, null, null, null, null, false, false, null, null, null, null, null, null, false, null, -503316481, 3))) {
                            break;
                        }
                    }
                    // storeBundle was read before the clear, so install still gets the bundle.
                    this.viewModel.install(this.context, storeBundle);
                }
                return Unit.INSTANCE;
            case 3:
                MutableStateFlow<DetailsState> stateFlow = this.viewModel.state;
                while (true) {
                    DetailsState current = stateFlow.getValue();
                    // Same mask as in the case above: clears the invalid-download fields, then
                    // advances.
                    if (stateFlow.compareAndSet(current, DetailsState.copy(current, null, null, null, null, false, null, null, null, null, false, 0, 0L, 0L, false, null, null, null, null, null, false, false, null, null, null, null, null, null, false, null, -503316481, 3))) {
                        break;
                    }
                }
                this.viewModel.advanceAction(this.context);
                return Unit.INSTANCE;
            default:
                PendingInstall pendingInstall = this.viewModel.installTask;
                if (pendingInstall == null) {
                    return Unit.INSTANCE;
                }
                // The pending install is taken by nulling the field before any work, so a repeat
                // invoke returns at once.
                this.viewModel.installTask = null;
                AppInfo appInfo = this.viewModel.uiState.getValue().item;
                if (appInfo != null) {
                    // A fresh receipt is looked up only while isPending reports the install as
                    // still pending.
                    InstallReceipt receipt = pendingInstall.isPending(this.context) ? InstallReceipts.find(this.context, pendingInstall.packageName, pendingInstall.sourceId) : null;
                    PackageInfo packageInfoOrNull = DetailsViewModel.getPackageInfoOrNull(this.context, appInfo.packageName);
                    // Uses getLongVersionCode on Android P and later and the int versionCode
                    // before that. The value is null when the package is not installed.
                    Long installedVersion = packageInfoOrNull != null ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageInfoCompat.getLongVersionCode(packageInfoOrNull) : Long.valueOf(packageInfoOrNull.versionCode) : null;
                    MutableStateFlow<DetailsState> mutableDetailsState = this.viewModel.state;
                    while (true) {
                        DetailsState current = mutableDetailsState.getValue();
                        boolean installed = packageInfoOrNull != null;
                        String versionName = packageInfoOrNull != null ? packageInfoOrNull.versionName : null;
                        // Example: installed version 41 and appInfo.versionCode 42 give true. With
                        // no installed version the result is false.
                        boolean needUpgrade = installedVersion != null && installedVersion.longValue() < appInfo.versionCode;
                        InstallReceipt installReceipt = receipt;
                        // keep the previous receipt only while it still matches the installed version
                        if (installReceipt == null && ((installReceipt = current.installReceipt) == null || installedVersion == null || (installReceipt.versionCode > 0 && installReceipt.versionCode != installedVersion.longValue()))) {
                            installReceipt = null;
                        }
                        // Mask -22839297 clears only the bits for isInstalled, the installed
                        // version code and name, installReceipt, isNeedUpgrade and
                        // installerPackageName, so those fields take the values computed above.
                        // installerPackageName becomes this app's package name when a fresh
                        // receipt was found, null when the package is gone, and otherwise keeps
                        // its old value.
                        if (mutableDetailsState.compareAndSet(current, DetailsState.copy(current, null, null, null, null, false, null, null, null, null, false, 0, 0L, 0L, installed, null, null, installedVersion, versionName, installReceipt, needUpgrade, false, receipt != null ? this.context.getPackageName() : packageInfoOrNull == null ? null : current.installerPackageName, null, null, null, null, null, false, null, -22839297, 3))) {
                            break;
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
