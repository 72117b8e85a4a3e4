package com.lanvivia.travel.youyou.networke

import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.bean.HomeServiceData
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.ResultData
import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.networke.bean.SpecialtyData
import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.networke.bean.UserData

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 *  接口定义
 */
interface ApiService {

    /**
     * 登录
     */
    @POST("uotrip/user/loginUserApp")
    @FormUrlEncoded
    fun login(@FieldMap options: MutableMap<String, String>): Observable<ResultData<UserData>>

    /**
     * 微信登录
     */
    @GET("uotrip/authorize/findAccessToken")
    fun WXLogin(@Query("code") code: String): Observable<ResultData<UserData>>

    /**
     * 绑定手机
     */
    @GET("uotrip/user/refreshToken")
    fun bindingPhone(@QueryMap options: MutableMap<String, String>): Observable<ResultData<UserData>>

    /**
     * 注册
     */
    @POST("uotrip/user/register")
    @FormUrlEncoded
    fun register(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     * 发送验证码
     */
    @GET("uotrip/user/sendVerificationCode")
    fun sendVerificationCode(@Query("phoneno") iphone: String?): Observable<ResultData<String>>

    /**
     * 忘记密码重设密码
     */
    @POST("uotrip/user/updatePassWord")
    @FormUrlEncoded
    fun userForgetPs(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  修改密码
     */
    @POST("uotrip/user/updatePassWord")
    @FormUrlEncoded
    fun updatePassword(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  获取旅行记列表
     */
    @GET("uotripjournal/journal/findAll/")
    fun queryTravelList(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<TravelsData>>>

    /**
     *  条件查询
     */
    @GET("uotripjournal/journal/searchTitle")
    fun searchTravel(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<TravelsData>>>

    /**
     *  修改用户昵称
     */
    @POST("uotrip/user/updateUser")
    @FormUrlEncoded
    fun updateNikeName(@FieldMap options: MutableMap<String, String>): Observable<ResultData<UserData>>

    /**
     *  修改用户头像
     */
    @POST("uotrip/user/updatephoto")
    @FormUrlEncoded
    fun updateUserPortrait(@FieldMap options: MutableMap<String, String>): Observable<ResultData<UserData>>

    /**
     *  查询用户发布的游记列表
     */
    @GET("uotripjournal/journal/findMyJournal")
    fun queryMyTravelList(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<TravelsData>>>

    /**
     *  修改游记状态
     */
    @GET("uotripjournal/journal/updateStatus")
    fun modifyTravelState(@QueryMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  删除游记
     */
    @GET("uotripjournal/journal/delete")
    fun deleteTravel(@Query("id") travelId: String): Observable<ResultData<String>>

    /**
     *  查询游记热门标签
     */
    @GET("uotripjournal/journal/findLable")
    fun queryLabel(@Query("city") city: String): Observable<ResultData<MutableList<LabelData>>>

    /**
     *  上传游记内容
     */
    @POST("uotripjournal/journal/add")
    @FormUrlEncoded
    fun uploadTravel(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  上传游记图片
     */
    @POST("uotripjournal/file/upload")
    @Multipart
    fun imageUpload(@Part img: MultipartBody.Part): Observable<ResponseBody>

    /**
     *  上传游记多图
     */
    @POST("uotripjournal/file/uploadMultiple")
    @Multipart
    fun imagesUpload(@Part imgs: MutableList<MultipartBody.Part>): Observable<Response<Array<FileInfo>>>

    /**
     *  获取热门话题列表
     */
    @GET
    fun consultingHotIssues(@Url url: String, @QueryMap options: MutableMap<String, Int>): Observable<ResponseBody>

    /**
     *  查询投诉热门的标签
     */
    @GET
    fun consultingHotIssuesLabel(@Url url: String, @QueryMap options: MutableMap<String, String>): Observable<ResponseBody>

    /**
     *  查询投诉公司
     */
    @GET
    fun queryComplaintCompany(@Url url: String): Observable<ResponseBody>

    /**
     *  提交投诉
     */
    @Multipart
    @POST
    fun submissionComplaint(@Url url: String, @PartMap options: MutableMap<String, RequestBody>
                            , @Part files: MutableList<MultipartBody.Part>): Observable<ResponseBody>

    /**
     *  查询目的地的服务
     */
    @GET("uotripbasedata/baseTown/findByCity/")
    fun queryService(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<HomeServiceData>>>

    /**
     *  查询目的地的特产
     */
    @GET("activity/specialty/findFullList")
    fun querySpecialty(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<SpecialtyData>>>

    /**
     *  查询活动的列表
     */
    @GET("activity/activity/findActivityList/")
    fun activityListQuery(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<ActivityData>>>

    /**
     *  查询景点列表
     */
    @GET("uotripscensic/scensic/findList/")
    fun guessYouLikeIt(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<ScenicSpotData>>>

    /**
     *  查询旅游插件的景点列表
     */
    @GET("uotripscensic/scensic/findAppList/")
    fun queryScenicSpotList(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<ScenicSpotData>>>

    /**
     *  查询某一目的地的游记banner
     */
    @GET("uotripjournal/journal/findBanner")
    fun queryTravelBannner(@Query("city") city: String): Observable<ResultData<MutableList<TravelsData>>>

    /**
     *  新建行程
     */
    @POST("uotriptrip/trip/insert")
    @FormUrlEncoded
    fun createTrip(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  修改行程
     */
    @POST("uotriptrip/trip/update")
    @FormUrlEncoded
    fun updateTrip(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  删除行程
     */
    @POST("uotriptrip/trip/delete")
    @FormUrlEncoded
    fun deleteTrip(@Field("id") id: String): Observable<ResultData<String>>

    /**
     *  查询行程
     */
    @GET("uotriptrip/trip/findStartPage")
    fun queryTrip(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<TripListData>>>

    /**
     *  查询行程详情
     */
    @GET("uotriptrip/trip/findById")
    fun tripDetailsQuery(@Query("id") id: String): Observable<ResultData<TripListData>>

    /**
     *  提交建议
     */
    @POST("userbusiness/advice/insert")
    @FormUrlEncoded
    fun submitProposals(@FieldMap options: MutableMap<String, String>): Observable<ResultData<String>>

    /**
     *  查询用户收藏列表
     */
    @GET("userbusiness/favorities/findList")
    fun queryCollection(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<BrowseHistoryData>>>

    /**
     *  查询用户浏览历史列表
     */
    @GET("uotripcontent/history/findByUserId")
    fun queryBrowseHistory(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<BrowseHistoryData>>>

    /**
     * 选择热门城市
     */
    @GET("uotripbasedata/baseTown/findPopular")
    fun queryPopular(@QueryMap options: MutableMap<String, String>): Observable<ResultData<PagingData<BrowseHistoryData>>>

    /**
     * 服务搜索
     */
    @FormUrlEncoded
    @POST("uotripbasedata/baseService/findAll")
    fun serviceSearch(@FieldMap options: MutableMap<String, String>): Observable<ResultData<PagingData<BrowseHistoryData>>>


    /**
     * 查询活动列表
     */
    @FormUrlEncoded
    @POST("activity/activity/selectActivityHistory/")
    fun queryHistoryActivityList(@FieldMap options: MutableMap<String, String>): Observable<ResultData<PagingData<ActivityData>>>

    /**
     * 删除行程预选集合
     */
    @FormUrlEncoded
    @POST("uotriptrip/tripPreview/deleteIds")
    fun deletePreselectionTrip(@Field("ids")ids: Array<String>): Observable<ResultData<String>>

    /**
     * 查询行程预选集合
     */
    @GET("uotriptrip/tripPreview/findCondition")
    fun queryPreselectionTrip(@Query("userid") userID: String): Observable<ResultData<List<TripNodeData>>>
}
