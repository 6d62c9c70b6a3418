/*
 * Builds a home screen with a horizontal strip of sub-category tags above three tabs of audio,
 * video and book fragments. onViewCreated first reads the optional filter, creator_id and
 * creator_name arguments into fields, and initUI then acts on them. A non-null filter skips the
 * tag strip and its data loading, while the creator values go to TagsAdapter so that tag taps
 * carry them on. Every tab fragment receives the same arguments.
 */
package com.mob.app.kipaji.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mob.app.kipaji.R;
import com.mob.app.kipaji.media.SubCategoryViewModel;
import com.mob.app.kipaji.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NUHomeFragment extends Fragment
{
    private LinearLayout tagsParent;
    /**
     * When an argument is not given, the default holds: filter and creatorId stay null and
     * creatorName stays empty.
     */
    private String filter = null, creatorId = null, creatorName = "";

    public NUHomeFragment() { }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.nu_home_inflated, container, false);
    }

    private void initRecyclerView(View view)
    {
        SpacesItemDecoration mItemDecoration = new SpacesItemDecoration(12, getContext(), "vertical");
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(mItemDecoration);
        recyclerView.setLayoutManager(horizontalLayoutManager);

        TagsAdapter adapter = new TagsAdapter(getContext());
        recyclerView.setAdapter(adapter);

        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);

        // Calling create on the factory builds a fresh view model each time, instead of fetching
        // one retained through a ViewModelProvider.
        SubCategoryViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(SubCategoryViewModel.class);

        // The observer is tied to the view's lifecycle, so updates stop once the view is
        // destroyed. A null list hides the strip, while an empty non-null list still shows it with
        // no tags.
        viewModel.getAllSubCategories().observe(getViewLifecycleOwner(), subCategories -> {
            if (subCategories != null)
            {
                tagsParent.setVisibility(View.VISIBLE);
                adapter.setData(subCategories, creatorId, creatorName);
            }

            else tagsParent.setVisibility(View.GONE);
        });
    }

    private Fragment bundleFragment(Fragment fragment)
    {
        // A child given no arguments keeps none; otherwise it gets this fragment's own Bundle, so
        // the Audio, Video and Book tabs all read the same filter and creator keys.
        if (getArguments() != null) fragment.setArguments(getArguments());
        return fragment;
    }
    
    private void setUpTabs(View view)
    {
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabs);

        HomeTabAdapter pagerAdapter = new HomeTabAdapter(getChildFragmentManager());

        // Tab order follows the call order: position 0 is audio, 1 is video and 2 is books. Titles
        // are uppercased using the device's default locale.
        pagerAdapter.addFragment(bundleFragment(new AudioFragment()), getString(R.string.audio).toUpperCase());
        pagerAdapter.addFragment(bundleFragment(new VideoFragment()), getString(R.string.video).toUpperCase());
        pagerAdapter.addFragment(bundleFragment(new BookFragment()), getString(R.string.books).toUpperCase());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);
    }

    private void initUI(View view)
    {
        tagsParent = view.findViewById(R.id.tags_parent);

        if (filter == null) // During filter, this container should be hidden
        {
            tagsParent.setVisibility(View.VISIBLE);
            initRecyclerView(view);
        }

        setUpTabs(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            if (getArguments().containsKey("filter"))
                filter = getArguments().getString("filter");
            if (getArguments().containsKey("creator_id"))
                creatorId = getArguments().getString("creator_id");
            if (getArguments().containsKey("creator_name"))
                creatorName = getArguments().getString("creator_name");
        }
        
        initUI(view);
    }

    private static class HomeTabAdapter extends FragmentStatePagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Only the page on screen is moved to RESUMED and the others stop at STARTED, so work tied
         * to onResume runs only for the visible tab.
         */
        HomeTabAdapter(FragmentManager fm) { super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT); }

        @Override
        public Fragment getItem(int position) { return mFragmentList.get(position); }

        /**
         * Fragments and titles are kept in parallel lists. Adding both here keeps index i of each
         * pointing at the same page, which getItem and getPageTitle rely on.
         */
        void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) { return mFragmentTitleList.get(position); }

        @Override
        public int getCount() { return mFragmentList.size(); }
    }
}
