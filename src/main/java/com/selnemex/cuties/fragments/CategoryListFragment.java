/*
 * Lists the categories last stored in the database, with an empty label when there are none. A tap
 * builds a WallByCatFragment with the category's id and name, adds it over this list in
 * R.id.frame_layout, and sets the action bar title to the category name.
 */
package com.selnemex.cuties.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnemex.cuties.R;
import com.selnemex.cuties.activities.MainActivity;
import com.selnemex.cuties.adapters.CategoryAdapter;
import com.selnemex.cuties.items.Category;
import com.selnemex.cuties.utils.RecyclerItemClickListener;
import com.selnemex.cuties.utils.WallpaperDatabase;

import java.util.ArrayList;

/**
 * The categories (as Home last cached them); a tap opens the category's wallpapers
 */
public class CategoryListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Read once when the view is made, so categories cached later appear only when the view is
        // created again.
        ArrayList<Category> categories = new WallpaperDatabase(getActivity()).getCategories();
        RecyclerView list = view.findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new CategoryAdapter(getActivity(), categories));
        view.findViewById(R.id.tv_empty_list).setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);

        // stacked over this list as Home's category row does
        list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (itemView, position) -> {
            Fragment fragment = new WallByCatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cid", categories.get(position).getId());
            bundle.putString("cname", categories.get(position).getName());
            bundle.putString("from", "");
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Hiding rather than replacing keeps this list and its scroll position. The back stack
            // entry lets Back pop the added fragment and show this list again.
            fragmentTransaction.hide(this);
            fragmentTransaction.add(R.id.frame_layout, fragment, categories.get(position).getName());
            fragmentTransaction.addToBackStack(categories.get(position).getName());
            fragmentTransaction.commit();
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(categories.get(position).getName());
        }));
        return view;
    }
}
