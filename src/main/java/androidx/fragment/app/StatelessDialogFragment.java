package androidx.fragment.app;

/**
 * A DialogFragment that can be shown after the host has saved its state. DialogFragment keeps its
 * own "shown" flags private, so this adds itself in a transaction committed allowing state loss;
 * the defaults of DialogFragment then show the dialog when the fragment starts.
 */
public class StatelessDialogFragment extends DialogFragment {

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
