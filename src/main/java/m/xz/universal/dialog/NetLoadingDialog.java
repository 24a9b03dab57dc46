package m.xz.universal.dialog;

/**
 * The loading dialog shown while something is fetched from the network.
 */
public class NetLoadingDialog extends LoadingDialog {

    public void setCanCancel(boolean canCancel) {
        // Call before showing; this maps straight to setCancelable.
        setCancelable(canCancel);
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
