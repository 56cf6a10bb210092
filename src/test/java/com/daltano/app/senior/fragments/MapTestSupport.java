package com.daltano.app.senior.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltano.app.junior.models.GroupMember;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What a screen has put on its map, read from the Maps stand-in, and rows of a laid-out list. */
final class MapTestSupport {

    private MapTestSupport() {
    }

    @SuppressWarnings("unchecked")
    static List<Object> shapes(GoogleMap map) {
        try {
            Field layerField = GoogleMap.class.getDeclaredField("layer");
            layerField.setAccessible(true);
            Object layer = layerField.get(map);
            Field shapesField = layer.getClass().getDeclaredField("shapes");
            shapesField.setAccessible(true);
            return new ArrayList<>((List<Object>) shapesField.get(layer));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T> List<T> shapes(GoogleMap map, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object shape : shapes(map)) {
            if (type.isInstance(shape)) {
                result.add(type.cast(shape));
            }
        }
        return result;
    }

    static List<String> markerTitles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : shapes(map, Marker.class)) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Ravi Kumar (parentId 1004) as a member of the demo admin's sales team. */
    static GroupMember ravi() {
        GroupMember member = new GroupMember();
        member.setMemberId(3022);
        member.setParentId(1004);
        member.setName("Ravi Kumar");
        member.setMemberType("MEMBER");
        return member;
    }

    /** The demo admin (parentId 1001) in the same group. */
    static GroupMember demoAdmin() {
        GroupMember self = new GroupMember();
        self.setMemberId(3021);
        self.setParentId(1001);
        self.setName("Demo Admin");
        self.setMemberType("GROUP_ADMIN");
        return self;
    }

    /** Lays the screen out at phone size, so that spinners and lists bind their rows. */
    static void layOut(Fragment fragment) {
        View root = fragment.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position);
    }
}
