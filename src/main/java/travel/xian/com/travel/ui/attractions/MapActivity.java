/*
 * Shows one place on an embedded Tencent map and offers navigation to it in an external map app.
 * onCreate reads the coordinates, name and address from the intent and starts the MapView.
 * viewInfo then fills the labels and calls setMap, which centers the map and adds a marker.
 * Tapping map_layout opens a NavigationDialog whose button callbacks dismiss it and launch the
 * amapuri, baidumap or qqmap route URI for the same point, and the activity's lifecycle callbacks
 * are forwarded to the MapView.
 */
package travel.xian.com.travel.ui.attractions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.NavigationDialog;
import travel.xian.com.travel.utils.ViewUtls;

public class MapActivity extends BaseActivity implements NavigationDialog.MyDialogInterface {

    private LinearLayout map_layout;
    private TextView name, addres;

    /**
     * Display name and address from the intent; mapAddres is also the destination name in each
     * navigation URI.
     */
    private String mapName, mapAddres;
    public static final String MAP_NAME = "mapName";
    public static final String MAP_ADDRES = "mapAddres";

    //定义四个传参数
    private double longitude = 43.872192;//经度
    public static final String LONGITUDE = "longitude";//经度

    private double latitude = 87.575292;//维度
    public static final String LATITUDE = "latitude";//维度

    MapView mapView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        setTitleContent("地图", View.GONE);

        // Missing extras fall back to a longitude of 87.575292 and a latitude of 43.872192.
        longitude = getIntent().getDoubleExtra(LONGITUDE, 87.575292);
        latitude = getIntent().getDoubleExtra(LATITUDE, 43.872192);
        mapName = getIntent().getStringExtra(MAP_NAME);
        mapAddres = getIntent().getStringExtra(MAP_ADDRES);

        mapView = findViewById(R.id.mapview);
        // Must run before viewInfo, because setMap gets its map from this view.
        mapView.onCreate(savedInstanceState);

        viewInfo();
        setProgressVisibility(View.GONE);
    }

    private void viewInfo() {
        ImageView activity_return = ViewUtls.find(this, R.id.activity_return);

        map_layout = ViewUtls.find(this, R.id.map_layout);
        name = ViewUtls.find(this, R.id.name);
        addres = ViewUtls.find(this, R.id.addres);

        name.setText(mapName);
        addres.setText(mapAddres);

        activity_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        map_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigationDialog();
            }
        });

        setMap();
    }

    /**
     * The dialog calls back into this activity through MyDialogInterface.
     */
    private void showNavigationDialog() {
        Dialog dialog = new NavigationDialog(this, this);
        dialog.show();
    }

    @Override
    public void navigationButton1(Dialog dialog) {
        dialog.dismiss();
        // The maps model LatLng takes latitude first, and the same pair feeds all three apps.
        openBaiduMap(this, new LatLng(latitude, longitude), mapAddres);
    }

    @Override
    public void navigationButton2(Dialog dialog) {
        dialog.dismiss();
        openTentcentMap(this, new LatLng(latitude, longitude), mapAddres);
    }

    @Override
    public void navigationButton3(Dialog dialog) {
        dialog.dismiss();
        openGaodeMap(this, new LatLng(latitude, longitude), mapAddres);
    }

    @Override
    public void navigationButton4(Dialog dialog) {
        // The fourth button only closes the dialog.
        dialog.dismiss();
    }

    //启动高德地图 并在高德地图中显示终点信息
    public static void openGaodeMap(Context context, LatLng destLatLng, String destName) {
        try {
            Intent mapAppIntent = new Intent();
            mapAppIntent.setAction(Intent.ACTION_VIEW);
            mapAppIntent.addCategory(Intent.CATEGORY_DEFAULT);

            Uri uriParse = Uri.parse("amapuri://route/plan/?dlat=" + destLatLng.latitude +
                    "&dlon=" + destLatLng.longitude +
                    "&dname=" + destName +
                    "&dev=0" +
                    "&t=0");
            mapAppIntent.setData(uriParse);
            context.startActivity(mapAppIntent);
        } catch (Exception e) {
            Toast.makeText(context, "打开失败，查询是否已安装高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    //启动百度地图 并在百度地图中显示起点和终点信息
    public static void openBaiduMap(Context context, LatLng origLatLng, String origName, LatLng destLatLng, String destName
    ) {
        // Builds a driving route with both endpoints given as latlng plus a name. There is no
        // catch here, so a failure to start reaches the caller.
        Intent mapAppIntent = new Intent();

        Uri uriParse = Uri.parse("baidumap://map/direction?" +
                "origin=latlng:" + origLatLng.latitude + "," + origLatLng.longitude + "|name:" + origName +
                "&destination=latlng:" + destLatLng.latitude + "," + destLatLng.longitude + "|name:" + destName +
                "&mode=driving");
        mapAppIntent.setData(uriParse);
        context.startActivity(mapAppIntent);
    }

    //启动百度地图 并在百度地图中显示终点信息
    public static void openBaiduMap(Context context, LatLng destLatLng, String destName) {
        try {
            Intent mapAppIntent = new Intent();
            Uri uriParse = Uri.parse("baidumap://map/direction?" +
                    "destination=latlng:" + destLatLng.latitude + "," + destLatLng.longitude + "|name:" + destName +
                    "&mode=driving");
            mapAppIntent.setData(uriParse);
            context.startActivity(mapAppIntent);
        } catch (Exception e) {
            Toast.makeText(context, "打开失败，查询是否已安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    //启动腾讯地图 并在腾讯地图中显示终点信息
    public static void openTentcentMap(Context context, LatLng destLatLng, String destName) {
        // from and fromcoord are left empty and only the destination is filled in, with tocoord
        // given as latitude,longitude.
        try {
            Intent mapAppIntent = new Intent();
            mapAppIntent.setAction(Intent.ACTION_VIEW);

            Uri uriParse = Uri.parse("qqmap://map/routeplan?" +
                    "type=drive&from=" + "" +
                    "&fromcoord=" + "" +
                    "&to=" + destName +
                    "&tocoord=" + destLatLng.latitude + "," + destLatLng.longitude +
                    "&policy=0" +
                    "&referer=appName");
            mapAppIntent.setData(uriParse);
            context.startActivity(mapAppIntent);
        } catch (Exception e) {
            Toast.makeText(context, "打开失败，查询是否已安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
    }

    private void setMap() {
        TencentMap tencentMap = mapView.getMap();
        tencentMap.setTrafficEnabled(true);// 设置实时路况开启
        // The map widget takes the raster model LatLng, a different class from the one the
        // navigation helpers use.
        com.tencent.mapsdk.raster.model.LatLng latLng = new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude);

        tencentMap.setCenter(latLng);
        // Zoom level 11 around the place.
        tencentMap.setZoom(11);

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker();

        //构造Marker参数
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .title(mapName)
                .anchor(0.5f, 0.5f)
                .icon(bitmapDescriptor)
                .draggable(true);

        tencentMap.addMarker(options).showInfoWindow();//显示InfoWindow
    }

    @Override
    protected void onDestroy() {
        // Each lifecycle call goes to the MapView before the activity's own handling.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }
}
