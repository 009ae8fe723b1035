/*
 * Shows a drop-down list for choosing a province, then a city, then a district, read from the
 * Addres table in a ToolDatabase opened per call. One regions list and one adapter are reused
 * throughout. load refills both with the children of a parent code, starting from "0". Each tap
 * reports the chosen row and then loads its children. The window closes when the chosen region has
 * no children or its query fails, and the database closes when the window is dismissed.
 */
package asuper.yt.cn.supermarket.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import asuper.yt.cn.supermarket.base.Addres;
import asuper.yt.cn.supermarket.tools.ToolDatabase;
import asuper.yt.cn.supermarket.view.simplehud.SimpleHUDToast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择：在锚点下方弹出省份列表，选中后依次换成该省的城市、该市的区县；每选一级回调一次，
 * 选到没有下级的地区时关闭。地区取自本地 Addres 表。
 */
public class AddressSelectWindow {

    public static void show(TextView anchor, Context context, final RegionSelectedListener listener) {
        // Closed either in the error path below or by the dismiss listener.
        final ToolDatabase database = new ToolDatabase(context);
        final List<Addres> regions = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        final Dao<Addres, String> dao;
        try {
            dao = database.getDao(Addres.class);
            // Rows whose parent_code is "0" form the first list shown.
            load(dao, "0", regions, adapter);
        } catch (SQLException e) {
            // Closed here because no window exists yet whose dismiss would close it.
            database.close();
            SimpleHUDToast.instast(context).showErrorToast("读取地区失败");
            return;
        }
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2, true);
        // A background drawable is set so the window can dismiss on outside touches.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                database.close();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before load clears regions, because load reuses the same list.
                Addres chosen = regions.get(position);
                // The listener is called at every level, e.g. once for the province and again for
                // its city.
                listener.onRegionSelect(new Region(chosen.getRegion_type(), chosen.getCode(), chosen.getRegion_name()));
                try {
                    load(dao, chosen.getCode(), regions, adapter);
                } catch (SQLException e) {
                    // A failed query is treated as having no children, which closes the window
                    // below.
                    regions.clear();
                }
                if (regions.isEmpty()) window.dismiss();
            }
        });
        window.showAsDropDown(anchor);
    }

    /**
     * 把 parentCode 的下级地区放进 regions，名称放进 adapter。
     */
    private static void load(Dao<Addres, String> dao, String parentCode, List<Addres> regions, ArrayAdapter<String> adapter) throws SQLException {
        regions.clear();
        // queryForEq matches the parent_code column exactly; a code with no children gives an
        // empty list.
        regions.addAll(dao.queryForEq("parent_code", parentCode));
        adapter.clear();
        // Names are added in query order, so list positions match regions indices in onItemClick.
        for (Addres region : regions) adapter.add(region.getRegion_name());
    }

    public interface RegionSelectedListener {
        void onRegionSelect(Region region);
    }

    public static class Region {
        /** "2" 省，"3" 市，"4" 区县 */
        public String regionType;
        public String code;
        public String regionName;

        public Region(String regionType, String code, String regionName) {
            this.regionType = regionType;
            this.code = code;
            this.regionName = regionName;
        }
    }
}
