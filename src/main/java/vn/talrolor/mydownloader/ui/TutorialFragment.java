/*
 * Shows one tutorial screen, picking one of five drawables by the page index stored in the
 * fragment's arguments.
 */
package vn.talrolor.mydownloader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import vn.talrolor.mydownloader.R;

public final class TutorialFragment extends Fragment {
    private static final int[] images = new int[]{
            R.drawable.tut_1, R.drawable.tut_2, R.drawable.tut_3,
            R.drawable.tut_4, R.drawable.tut_5};

    /**
     * The page is kept in arguments so it survives re-creation. Fragments must be made here, since
     * onCreateView reads the arguments without a null check.
     */
    public static TutorialFragment newInstance(int page) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tut, container, false);
        final ImageView imageView = (ImageView) v.findViewById(R.id.tut_image);

        int page = getArguments().getInt("page");
        // page must be 0 to 4, and index 5 throws ArrayIndexOutOfBoundsException.
        imageView.setImageResource(images[page]);

        return v;
    }
}
