package app.browser.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.fast.web.browser.App;

/**
 * The two pages of the tab manager (DeckViewActivity): page 0 lists the normal tabs (App.tabs),
 * page 1 the private tabs (App.privateTabs).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TabListPage.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * One page: a two-column grid of the tabs of its mode.
     */
    public static class TabListPage extends Fragment {
        static TabListPage newInstance(boolean privateTabs) {
            TabListPage page = new TabListPage();
            Bundle args = new Bundle();
            args.putBoolean("private", privateTabs);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            boolean privateTabs = requireArguments().getBoolean("private");
            RecyclerView grid = new RecyclerView(requireContext());
            grid.setLayoutManager(new GridLayoutManager(requireContext(), 2));
            grid.setAdapter(new TabsAdapter(requireContext(), privateTabs ? App.privateTabs : App.tabs));
            return grid;
        }
    }
}
