/*
 * Lets the user pick a place on an AMap map and returns it to the caller through setResult as
 * latitude, longitude, address text, province, city, area and project extras. The device's
 * one-shot location or any finished camera move sets searchLatlonPoint, which is reverse geocoded
 * and then used as the centre of a nearby POI search that fills the result list. Typing in the
 * search box fetches input tips, which are shown after the caller's saved common addresses in one
 * dropdown backed by addressList. Two flags, isInputKeySearch and isItemClickAction, are set just
 * before the code moves the camera itself, so that move skips the reverse geocode.
 */
package com.hyphenate.easeui.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.hyphenate.easeui.R
import com.hyphenate.easeui.adapter.SearchResultAdapter
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.utils.Utils

import kotlinx.android.synthetic.main.activity_map.*

class MapActivity: AppCompatActivity(), GeocodeSearch.OnGeocodeSearchListener, LocationSource,
    AMapLocationListener, PoiSearch.OnPoiSearchListener {
    companion object{
        /**
         * Extra key under which the caller passes a parcelable list of saved common addresses;
         * init reads it once.
         */
        const val INTENT_DATA = "intent_extra_data"
        const val REQUEST_CODE_MAP = 10086
    }

    // Set once in init from the MapView; most methods dereference it with !!, so they assume init
    // has run.
    private var aMap: AMap? = null
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var mListener: LocationSource.OnLocationChangedListener? = null
    private var geocoderSearch: GeocodeSearch? = null
    private var progDialog: ProgressDialog? = null
    private var locationMarker: Marker? = null
    // Shared search centre, read by geoAddress and doSearchQuery. It is overwritten by camera
    // moves, location fixes and tip selection, so the most recent of these decides where the next
    // search runs.
    private var searchLatlonPoint: LatLonPoint? = null
    // Kept so onPoiSearched can drop results that belong to an older query.
    private var query: PoiSearch.Query? = null
    private var poiSearch: PoiSearch? = null
    private var poiItems: List<PoiItem>? = null // poi数据

    private var searchResultAdapter: SearchResultAdapter? = null
    private var currentPage = 0// 当前页面，从0开始计数
    private var firstItem: PoiItem? = null
    // Backing list for the dropdown adapter: the saved common addresses come first, then one entry
    // per input tip name, rebuilt by initAddressList.
    private var addressList: MutableList<EaseCommonAddressProtocol> = mutableListOf()
    //搜索关键字
    private val searchKey = ""
    //搜索到的数据结果
    private var resultData: MutableList<PoiItem> = mutableListOf()
    //是否第一次输入
    private var isfirstinput = true
    private var autoTips: List<Tip>? = null
    // The caller's saved addresses; their count is the offset at which tips start in the dropdown.
    private var mCommonAddressList: List<EaseCommonAddressProtocol>? = null
    //是否是输入后搜索
    private var isInputKeySearch = false
    //是否是点击后搜索
    private var isItemClickAction = false
    //搜索关键字
    private var inputSearchKey: String? = null
    // The MapView must receive each lifecycle call, starting here with the saved state, before the
    // map is used in initView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        mapView.onCreate(savedInstanceState);
        initView()
    }

    private fun initView() {
        init()
        val context = this
        // Integer division runs first, so a 1920 px screen gives 1920 / 5 = 384, then 384 * 2 =
        // 768 px, which is two fifths of the height.
        val mapHeight = Utils.getScreenHeight(context)  /5 * 2 //计算mapview 高度
        val params = mapView.layoutParams as LinearLayout.LayoutParams
        params.height = mapHeight
        mapView.layoutParams = params
        resultData = mutableListOf()

        searchResultAdapter = SearchResultAdapter(context)
        listView.adapter = searchResultAdapter
        listView.setOnItemClickListener(onItemClickListener)
        // On focus, the list is reset to the saved addresses only and the dropdown is opened at
        // once, so they can be picked before anything is typed.
        searchText.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    initAddressList(null)
                    val adapter = InputTipsAdapter()
                    searchText.setAdapter(adapter)
                    searchText.showDropDown()
                }
            }
        }
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //只有长度大于0时才进行搜索
                val newText = s.toString().trim { it <= ' ' }
                if (newText.isNotEmpty()) {
                    // before == 0 means characters were only inserted and none were replaced or
                    // deleted. An insertion therefore lets the next tips reply reopen the
                    // dropdown, while a deletion does not.
                    if (before == 0){
                        isfirstinput = true
                    }
                    // Tips are requested for a fixed city. Each keystroke starts its own
                    // asynchronous request, and each reply rebuilds the dropdown.
                    val inputquery = InputtipsQuery(newText, "北京")
                    val inputTips = Inputtips(baseContext, inputquery)
                    inputTips.setInputtipsListener(inputTipsListener)
                    inputTips.requestInputtipsAsyn()
                }
            }

            // Reads the field rather than s. Clearing the text in code (geoAddress,
            // onLocationChanged) also hides the search button here.
            override fun afterTextChanged(s: Editable) {
                val searchText = searchText.text
                if (searchText.isEmpty()) {
                    btnSearch.visibility = View.GONE
                } else {
                    btnSearch.visibility = View.VISIBLE
                }
            }
        })
        searchText.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Saved common addresses are listed first in the dropdown, then the tips, so a
                // position past the saved addresses picks the tip at that offset. Lower positions
                // (and every position while there are no tips) are read from addressList.
                val tipPosition = position - (mCommonAddressList?.size ?: 0)
                if (autoTips!= null && tipPosition >= 0 && autoTips!!.size > tipPosition){
                    val tip = autoTips!![tipPosition]
                    searchPoi(tip)
                }else{
                    // Tip rows in addressList are built in initAddressList from a name and
                    // otherwise empty strings.
                    val address = addressList[position]
                    // Only saved common addresses carry a project id; one without it does nothing.
                    if (address.projectId.isNotEmpty()) {
                        val intent = Intent()
                        intent.putExtra("latitude", address.latitude.toDouble())
                        intent.putExtra("longitude", address.longitude.toDouble())
                        intent.putExtra("address", address.fullAddress)
                        intent.putExtra("province", address.province)
                        intent.putExtra("city", address.city)
                        intent.putExtra("area", address.area)
                        intent.putExtra("projectId", address.projectId)
                        intent.putExtra("projectName", address.projectName)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
        // This activity handles the reverse geocode replies in onRegeocodeSearched.
        geocoderSearch = GeocodeSearch(this);
        if (geocoderSearch != null) {

            geocoderSearch!!.setOnGeocodeSearchListener(this);
        }
        progDialog = ProgressDialog(this)

        hideSoftKey(searchText)
        //返回方法
        layoutFinishMap?.setOnClickListener {
            finish()
        }
    }

    // Runs when a tip request returns. It stores the tips for position lookup in the dropdown
    // click handler and rebuilds addressList as saved addresses followed by tip names. It then
    // installs a fresh adapter, and the dropdown is shown only if an insertion happened since the
    // last reply.
    var inputTipsListener = Inputtips.InputtipsListener { tiplist, rCode ->
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            autoTips = tiplist
            val listString: MutableList<String> = mutableListOf()
            for (i in tiplist.indices) {
                listString.add(tiplist[i].name)
            }
            initAddressList(listString)
            searchText.setAdapter(InputTipsAdapter())
            if (isfirstinput){
                isfirstinput = false
                searchText.showDropDown()
            }
        } else {
            Toast.makeText(this@MapActivity,"erroCode $rCode",
                Toast.LENGTH_SHORT).show()

        }
    }

    // Must run before the listeners below use aMap. The null check keeps setUpMap from running
    // twice.
    private fun init() {
        if (aMap == null) {
            aMap = mapView!!.map
            setUpMap()
        }
        mCommonAddressList = intent.getParcelableArrayListExtra(INTENT_DATA)
        mCommonAddressList?.let {
            // Fills addressList up front so the dropdown has the saved addresses before any tips
            // arrive.
            addressList.addAll(it)
        }
        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition) {

            }

            override fun onCameraChangeFinish(position: CameraPosition) {
                // The new centre is taken first, so the reverse geocode below searches there.
                searchLatlonPoint = LatLonPoint(position.target.latitude,
                    position.target.longitude)
                // Camera moves made by searchPoi or the result list click set one of these flags
                // first, so those moves keep their own search instead of reverse geocoding the new
                // centre. The flags are cleared on every finish, so each one suppresses only the
                // next finished move.
                if (!isItemClickAction && !isInputKeySearch) {
                    geoAddress()
                    startJumpAnimation()
                }
                isInputKeySearch = false
                isItemClickAction = false
            }
        })
        // The centre marker is added only once the map has loaded, because it is placed using the
        // camera target's screen pixel.
        aMap?.setOnMapLoadedListener {
            addMarkerInScreenCenter(null)
        }
    }

    private fun setUpMap() {
        aMap!!.uiSettings.isZoomControlsEnabled = false
        // After this call, enabling the location layer makes the map call activate, which starts
        // the one-shot location request.
        aMap!!.setLocationSource(this);// 设置定位监听
        aMap!!.uiSettings.isMyLocationButtonEnabled = true;// 设置默认定位按钮是否显示
        aMap!!.isMyLocationEnabled = true;// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式，可以由定位、跟随或地图根据面向方向旋转几种
        aMap!!.setMyLocationType(1)
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // Stops and destroys the location client on every pause, so activate must build a new one
        // the next time the map asks for location.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy();
        if (mlocationClient != null) {
            if (null != mlocationClient) {
                mlocationClient!!.onDestroy();
            }
        }

    }

    // Called by the location client. A fix with error code 0 feeds the blue location dot, becomes
    // the search centre and moves the camera there. That move's camera finish then reverse
    // geocodes it, because isInputKeySearch is cleared here. Clearing the text also hides the
    // search button.
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // 定位回调监听
        if (mListener != null && amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                mListener?.onLocationChanged(amapLocation); // 显示系统小蓝点
                val latLng = LatLng(amapLocation.latitude, amapLocation.longitude);
                searchLatlonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
                aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,16.5f));
                isInputKeySearch = false
                searchText.setText("")
            } else {
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo;
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener;
        // A client is created only when none exists. It is set to one-shot, high accuracy mode, so
        // each activation yields a single fix.
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this);
            mLocationOption = AMapLocationClientOption();
            //设置定位监听
            mlocationClient!!.setLocationListener(this);
            //设置为单次定位
            mLocationOption!!.setOnceLocation(true)
            //设置为高精度定位模式
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //设置定位参数
            mlocationClient!!.setLocationOption(mLocationOption);
            //开始定位
            mlocationClient!!.startLocation();
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        mListener = null;
        // The client is destroyed and nulled instead of just being stopped, so a later activate
        // goes through the full setup again.
        if (mlocationClient != null) {
            mlocationClient!!.stopLocation();
            mlocationClient!!.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 响应逆地理编码
     */
    fun geoAddress() {
        // The dialog stays up until onRegeocodeSearched dismisses it. Clearing the text also stops
        // the tip search from acting on stale input.
        showDialog();
        searchText.setText("");
        if (searchLatlonPoint != null) {
            // Reverse geocodes the shared centre within a 200 m radius. The reply arrives in
            // onRegeocodeSearched, which chains into doSearchQuery.
            val query = RegeocodeQuery(searchLatlonPoint, 200f,
                GeocodeSearch.AMAP);
            geocoderSearch!!.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        }
    }

    /**
     * 开始进行poi搜索
     */
    private fun doSearchQuery() {
        // Each search restarts at the first page, and the query object is replaced so
        // onPoiSearched can tell it from earlier ones.
        currentPage = 0
        query = PoiSearch.Query(searchKey, "", "")
        query?.cityLimit = true
        query?.pageSize = 20// 设置每页最多返回多少条poiitem
        query?.pageNum = currentPage// 设置查第一页
        if (searchLatlonPoint != null) {
            // Searches a 1000 m circle around the shared centre and returns up to 20 POIs from
            // page 0 to onPoiSearched. Nothing is searched if no centre is known yet.
            poiSearch = PoiSearch(this, query);
            poiSearch?.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch?.bound = PoiSearch.SearchBound(searchLatlonPoint, 1000, true)
            poiSearch?.searchPOIAsyn();// 异步搜索
        }
    }

    // Closes the loading dialog in every case. On success with a formatted address, it records a
    // pseudo POI for the centre and then starts the nearby POI search.
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        dismissDialog();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null
                && result.regeocodeAddress.formatAddress != null
            ) {
                val addressName = result.regeocodeAddress.formatAddress
                firstItem = PoiItem("regeo", searchLatlonPoint, addressName, addressName)
                doSearchQuery()
            }
        } else {
            Toast.makeText(this@MapActivity, "error code is $rCode",
                Toast.LENGTH_SHORT).show()
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {

    }

    // Only the reply to the current query object updates the list. A slower reply from an earlier
    // search fails the equality check and is ignored, while an empty page shows a toast.
    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {

        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult?.query != null) {  // 搜索poi的结果
                if (poiResult.query == query) {  // 是否是同一条
                    poiItems = poiResult.pois;  // 取得第一页的poiItem数据，页数从数字0开始
                    if (poiItems != null && poiItems!!.isNotEmpty()) {
                        updateListView(poiItems!!);
                    } else {
                        Toast.makeText(this@MapActivity, "无搜索结果",
                            Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this@MapActivity, "无搜索结果",
                    Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * 更新搜索Poi 列表
     */
    private fun updateListView(poiResults: List<PoiItem>) {
        // The selection is reset to the first row because the row indexes of the old selection no
        // longer apply to the new data.
        resultData.clear()
        searchResultAdapter!!.selectedPosition = 0
        resultData.addAll(poiResults)
        searchResultAdapter!!.setData(resultData)
        searchResultAdapter!!.notifyDataSetChanged()
    }

    /**
     * 显示进度条对话框
     */
    private fun showDialog() {
        progDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog!!.isIndeterminate = false
        progDialog!!.setCancelable(true)
        progDialog!!.setMessage("正在加载...")
        progDialog!!.show()
    }

    /**
     * 隐藏进度条对话框
     */
    private fun dismissDialog() {
        progDialog?.dismiss()
    }

    /**
     * 在地图中心添加Marker
     * @param locationLatLng 添加经纬度
     */
    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        // Pins the marker to the pixel of the current camera target instead of a map coordinate,
        // so it stays at the screen centre while the map pans underneath.
        val latLng = aMap!!.cameraPosition.target
        val screenPosition = aMap!!.projection.toScreenLocation(latLng)
        locationMarker = aMap!!.addMarker(MarkerOptions()
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)))
        //设置Marker在屏幕上,不跟随地图移动
        locationMarker?.setPositionByPixels(screenPosition.x, screenPosition.y)
        locationMarker?.zIndex = 1f
    }

    /**
     * 屏幕中心marker 跳动
     */
    fun startJumpAnimation() {
        // Called after each camera stop that is not flag-suppressed. The marker jumps toward a
        // point 125 dp above its screen position and falls back.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            val latLng = locationMarker!!.position;
            val point = aMap!!.projection.toScreenLocation(latLng);
            point.y -= dip2px(this, 125f);
            val target = aMap!!.projection
                .fromScreenLocation(point)
                    //使用TranslateAnimation,填写一个需要移动的目标点
            val animation = TranslateAnimation(target)
            // The curve maps input 0 to 0, 0.5 to 0.5 and 1 to 0.5 - sqrt(0.5 * 0.5) = 0. It rises
            // with a square curve and falls back with a root curve, so the marker ends where it
            // started.
            animation.setInterpolator(Interpolator { input ->
                // 模拟重加速度的interpolator
                if (input <= 0.5) {
                    (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                } else {
                    (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input).toDouble()))
                        .toFloat()
                }
            })
            //整个移动所需要的时间
            animation.setDuration(600)
            //设置动画
            locationMarker?.setAnimation(animation)
            //开始动画
            locationMarker?.startAnimation()

        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel. At density 2.0, 125 dp gives 125 * 2 + 0.5 = 250.5, which
        // truncates to 250 px.
        return (dpValue * scale + 0.5f).toInt()
    }
    // Rebuilds the dropdown list with the saved addresses first, so their count can serve as the
    // tip offset. A null argument leaves only the saved addresses, while an empty list gives the
    // same rows but is not the early return.
    private fun initAddressList(searchAddress: List<String>?){
        addressList.clear()
        mCommonAddressList?.let {
            addressList.addAll(it)
        }
        if (searchAddress == null){
            return
        }
        for (address in searchAddress){
            val protocol = EaseCommonAddressProtocol("","", address, "","","","","")
            addressList.add(protocol)
        }
    }
    /**
     * 搜索输入提示对应的poi
     * @param result 选中的输入提示
     */
    private fun searchPoi(result: Tip) {
        // Set before the camera move below, so that move's camera finish does not reverse geocode
        // over the tip's point.
        isInputKeySearch = true
        inputSearchKey = result.name;
        searchLatlonPoint = result.point
        firstItem = PoiItem("tip", searchLatlonPoint, inputSearchKey, result.address)
        //设置按区搜索的区
        firstItem?.cityName = result.district
        firstItem?.adName = ""
        resultData.clear()
        searchResultAdapter!!.selectedPosition = 0
        if (searchLatlonPoint != null) {
            // The camera is moved only when the tip carries a point. Without one, doSearchQuery
            // runs around the previous centre.
            aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(searchLatlonPoint!!.latitude,searchLatlonPoint!!.longitude),16f));
        }
        hideSoftKey(searchText)
        doSearchQuery()
    }
    //隐藏软键盘
    private fun hideSoftKey(view: View) {
        val inputManager = this
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    // Its rows are read from addressList on the activity, so any rebuild of that list changes what
    // a newly set adapter shows.
    inner class InputTipsAdapter : BaseAdapter(), Filterable{
        override fun getCount(): Int {
            return addressList.size
        }

        override fun getItem(position: Int): Any {
            return addressList[position].fullAddress
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * The dropdown widget asks for this filter as text changes. performFiltering returns empty
         * results, so no rows are removed, and the rows shown are the ones initAddressList built.
         */
        override fun getFilter(): Filter {
            return ArrayFilter()
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag, so each branch below
         * must set every view's visibility and icon again for a reused row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var itemView = convertView
            var viewHolder: InputTipsViewHolder
            if (itemView == null) {
                itemView = LayoutInflater.from(this@MapActivity)
                    .inflate(R.layout.layout_route_inputs, null);
                viewHolder = InputTipsViewHolder(itemView)
                itemView.tag = viewHolder;
            } else {
                viewHolder = itemView.tag as InputTipsViewHolder;
            }
            // A non-empty project name marks a saved address. Tip rows have it empty and get the
            // plain icon with the project labels hidden.
            if (addressList[position].projectName.isNotEmpty()){
                viewHolder.ivIcon.setImageResource(R.drawable.shouchang)
                viewHolder.tvProject.text = addressList[position].projectName
                viewHolder.tvProject.visibility = View.VISIBLE
                viewHolder.tvCommon.visibility = View.VISIBLE
            }else{
                viewHolder.tvProject.visibility = View.GONE
                viewHolder.tvCommon.visibility = View.GONE
                viewHolder.ivIcon.setImageResource(R.drawable.ic_click)
            }
            viewHolder.tvAddress.text = addressList[position].fullAddress
            return itemView!!
        }

        inner class ArrayFilter : Filter(){
            override fun performFiltering(prefix: CharSequence?): FilterResults {
                return FilterResults()
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                if (results.count > 0)
                    notifyDataSetChanged()
                else
                    notifyDataSetInvalidated()
            }
        }
        inner class InputTipsViewHolder(itemView: View){
            val ivIcon: ImageView
            val tvProject: TextView
            val tvAddress: TextView
            val tvCommon: TextView
            init {
                ivIcon = itemView.findViewById(R.id.ivRouteIcon)
                tvProject = itemView.findViewById(R.id.tvProjectName)
                tvAddress = itemView.findViewById(R.id.tvAddress)
                tvCommon = itemView.findViewById(R.id.tvCommon)
            }
        }
    }
    // Handles taps on the nearby POI list. A tap on an unselected row first recentres the map on
    // it, with the flag set so no new reverse geocode starts. Any tap then returns that POI to the
    // caller and closes the activity.
    private var onItemClickListener: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val item = searchResultAdapter!!.getItem(position)

            if (position != searchResultAdapter!!.selectedPosition) {
                //设置地图中心为被点击的poi
                isItemClickAction = true
                aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(item.latLonPoint.latitude,item.latLonPoint.longitude),16f));
                searchResultAdapter!!.selectedPosition = position
                searchResultAdapter!!.notifyDataSetChanged()
            }
            val address =
                (item.provinceName + item.cityName + item.adName + item.snippet).replace("null","")
            val intent = Intent()
            intent.putExtra("latitude", item.latLonPoint.latitude)
            intent.putExtra("longitude", item.latLonPoint.longitude)
            intent.putExtra("address",address)
            intent.putExtra("province",item.provinceName)
            intent.putExtra("city",item.cityName)
            intent.putExtra("area", item.adName)
            // Empty project fields tell the caller that this place was picked from search results
            // and not from a saved common address.
            intent.putExtra("projectId","")
            intent.putExtra("projectName","")
            setResult(RESULT_OK,intent)
            finish()
        }

    }
}
