package com.lorvatix.business.data.retrofit;

import com.lorvatix.business.App;
import com.lorvatix.business.R;
import com.lorvatix.business.data.service.AddressService;
import com.lorvatix.business.data.service.CommonService;
import com.lorvatix.business.data.service.DeviceService;
import com.lorvatix.business.data.service.FileService;
import com.lorvatix.business.data.service.HomeService;
import com.lorvatix.business.data.service.InstallmentService;
import com.lorvatix.business.data.service.LiveService;
import com.lorvatix.business.data.service.LocationService;
import com.lorvatix.business.data.service.LoginService;
import com.lorvatix.business.data.service.OrderService;
import com.lorvatix.business.data.service.SettingService;
import com.lorvatix.business.data.service.UserService;
import com.lorvatix.business.data.service.VersionService;
import com.lorvatix.business.data.service.WalletService;
import com.lorvatix.business.manager.AccountManager;
import com.lorvatix.business.widget.loading.GlobalLoading;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server APIs. The base URL is the setting api_base_url. A request marked with the
 * header "token: true" carries the saved login token in that header instead; getDefault() shows
 * the global loader until transform() ends the call, getDefault(false) does not.
 */
public class RetrofitHelper {
    private static final String TOKEN_HEADER = "token";
    private static volatile Retrofit retrofit;
    private static final RetrofitHelper INSTANCE = new RetrofitHelper();

    public static RetrofitHelper getDefault() {
        return getDefault(true);
    }

    public static RetrofitHelper getDefault(boolean showLoading) {
        if (showLoading) {
            GlobalLoading.getDefault().show();
        }
        return INSTANCE;
    }

    private static Retrofit retrofit() {
        if (retrofit == null) {
            synchronized (RetrofitHelper.class) {
                if (retrofit == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(chain -> {
                                Request request = chain.request();
                                if ("true".equals(request.header(TOKEN_HEADER))) {
                                    request = request.newBuilder()
                                            .header(TOKEN_HEADER, AccountManager.getDefault().getToken())
                                            .build();
                                }
                                return chain.proceed(request);
                            })
                            .build();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(App.getAppContext().getString(R.string.api_base_url))
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public AddressService getAddressApi() {
        return retrofit().create(AddressService.class);
    }

    public CommonService getCommonApi() {
        return retrofit().create(CommonService.class);
    }

    public DeviceService getDeviceApi() {
        return retrofit().create(DeviceService.class);
    }

    public FileService getFileApi() {
        return retrofit().create(FileService.class);
    }

    public HomeService getHomeApi() {
        return retrofit().create(HomeService.class);
    }

    public InstallmentService getInstallmentApi() {
        return retrofit().create(InstallmentService.class);
    }

    public LiveService getLiveApi() {
        return retrofit().create(LiveService.class);
    }

    public LocationService getLocationApi() {
        return retrofit().create(LocationService.class);
    }

    public LoginService getLoginApi() {
        return retrofit().create(LoginService.class);
    }

    public OrderService getOrderApi() {
        return retrofit().create(OrderService.class);
    }

    public SettingService getSettingApi() {
        return retrofit().create(SettingService.class);
    }

    public UserService getUserApi() {
        return retrofit().create(UserService.class);
    }

    public VersionService getVersionApi() {
        return retrofit().create(VersionService.class);
    }

    public WalletService getWalletApi() {
        return retrofit().create(WalletService.class);
    }
}
