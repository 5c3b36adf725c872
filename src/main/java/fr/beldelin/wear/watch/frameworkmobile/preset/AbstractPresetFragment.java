package fr.beldelin.wear.watch.frameworkmobile.preset;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the presets by name; choosing one hands its KEY=VALUE; pairs to the activity, which
 * applies them.
 */
public abstract class AbstractPresetFragment extends ListFragment {

    /** The activity that shows the fragment applies the chosen preset. */
    public interface OnPresetListener {
        void onPresetChosen(String values);
    }

    private final List<String> mNames = new ArrayList<>();
    private final List<String> mValues = new ArrayList<>();

    protected abstract void fillDefault();

    protected void addDefaultPreset(String name, String values) {
        mNames.add(name);
        mValues.add(values);
    }

    /** The pairs of the preset at the position; the first one is the app's default config. */
    public String getPreset(int position) {
        if (mNames.isEmpty()) fillDefault();
        return mValues.get(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreset(0);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mNames));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((OnPresetListener) getActivity()).onPresetChosen(getPreset(position));
    }
}
