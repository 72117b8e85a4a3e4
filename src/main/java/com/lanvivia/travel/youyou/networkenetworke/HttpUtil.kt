/*
 * Wraps each ApiService call in a method that builds the form map from plain arguments, turning
 * label texts into server codes where needed. Most methods go through the private request
 * extension, which starts the call on the io scheduler, unwraps ResultData into its result or an
 * error, and delivers to the Observer on the Android main thread. Image uploads and complaints
 * first map local paths through mapper objects. The complaint-platform calls use their own
 * observers with value and err callbacks. The "换一批" suggestion keeps a page counter across calls
 * on the same HttpUtil.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.google.gson.Gson
import com.lanvivia.travel.youyou.networke.ApiService
import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.networke.bean.ComplaintCompanyData
import com.lanvivia.travel.youyou.networke.bean.ComplaintData
import com.lanvivia.travel.youyou.networke.bean.ConsultingHotIssuesData
import com.lanvivia.travel.youyou.networke.bean.EditingTravelData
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
import com.lanvivia.travel.youyou.networke.consts.HttpStatus
import com.lanvivia.travel.youyou.networke.consts.UriConsts
import com.lanvivia.travel.youyou.networke.exception.ApiException
import com.lanvivia.travel.youyou.networke.utils.Api
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.uotrip.networke.exception.NullDataException
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 网络请求入口：组装参数，经 ApiService 发出，结果在主线程交给订阅者
 */
class HttpUtil {

    /**
     * All server calls made here use this one service, read from Api.default when the HttpUtil is
     * built.
     */
    val mApiService: ApiService = Api.default

    // "换一批"每次取下一页，取完后从第一页重来
    private var guessPageNum = 0

    companion object {
        /**
         * Built through HttpUtilInstanceInitializer on the first getInstance call and shared
         * afterwards. The constructor stays public, so a separately built HttpUtil has its own
         * guessPageNum.
         */
        private val INSTANCE: HttpUtil by lazy(HttpUtilInstanceInitializer)

        @JvmStatic
        fun getInstance(): HttpUtil = INSTANCE
    }

    /**
     * io 线程请求，code 为 SUCCESS 时取 result，否则 ApiException(code)，result 为空 NullDataException，主线程回调
     */
    private fun <T> Observable<ResultData<T>>.request(subscriber: Observer<in T>) {
        // subscribeOn makes the subscription, and with it the service call, start on the io pool.
        // observeOn then hands every signal, errors included, to the subscriber on the main
        // thread.
        subscribeOn(Schedulers.io())
                .map {
                    // A non-SUCCESS code becomes an ApiException carrying that code, and a SUCCESS
                    // reply with no result becomes a NullDataException. Either one reaches the
                    // subscriber's onError, so onNext only ever gets a non-null result.
                    if (it.code != HttpStatus.SUCCESS) throw ApiException(it.code)
                    it.result ?: throw NullDataException()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * 对象的非空字段转成表单：基本类型取其文本，对象和列表取 JSON
     */
    private fun formOf(data: Any): MutableMap<String, String> {
        // Gson leaves null fields out of the tree, so only fields that are set become entries. For
        // example, a field count = 3 gives "count" -> "3", a flag true gives "true", and a list of
        // two nodes gives its JSON array text such as [{...},{...}].
        val map = mutableMapOf<String, String>()
        Gson().toJsonTree(data).asJsonObject.entrySet().forEach {
            map[it.key] = if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()
        }
        return map
    }

    /************************************* 用户 *************************************/

    fun login(phone: String, password: String, subscriber: Observer<in UserData>) {
        mApiService.login(mutableMapOf("phoneno" to phone, "password" to password)).request(subscriber)
    }

    fun WXLogin(code: String, subscriber: Observer<in UserData>) {
        mApiService.WXLogin(code).request(subscriber)
    }

    fun bindingPhone(unionid: String, phone: String, code: String, subscriber: Observer<in UserData>) {
        mApiService.bindingPhone(mutableMapOf("unionid" to unionid, "phoneno" to phone, "code" to code)).request(subscriber)
    }

    fun register(phone: String, password: String, code: String, subscriber: Observer<in String>) {
        mApiService.register(mutableMapOf("phoneno" to phone, "password" to password, "code" to code)).request(subscriber)
    }

    /**
     * phone 为空时发给当前登录用户
     */
    fun sendVerificationCode(phone: String?, subscriber: Observer<in String>) {
        mApiService.sendVerificationCode(phone).request(subscriber)
    }

    fun userForgetPs(phone: String, code: String, oldPwd: String, newPwd: String, subscriber: Observer<in String>) {
        mApiService.userForgetPs(mutableMapOf("phoneno" to phone, "code" to code,
                "oldPassword" to oldPwd, "newPassword" to newPwd)).request(subscriber)
    }

    fun userUpdatePassword(oldPwd: String, newPwd: String, code: String, subscriber: Observer<in String>) {
        mApiService.updatePassword(mutableMapOf("oldPassword" to oldPwd, "newPassword" to newPwd, "code" to code))
                .request(subscriber)
    }

    fun userUpdateNikeName(nickname: String, subscriber: Observer<in UserData>) {
        mApiService.updateNikeName(mutableMapOf("nickname" to nickname)).request(subscriber)
    }

    fun updatePortrait(id: String, url: String, subscriber: Observer<in UserData>) {
        mApiService.updateUserPortrait(mutableMapOf("id" to id, "photourl" to url)).request(subscriber)
    }

    /**
     * 您可能感兴趣（换一批）
     */
    fun guessYouLikeIt(subscriber: Observer<in PagingData<ScenicSpotData>>) {
        // The counter is incremented before the request, so the first call asks for page 1.
        // doOnNext resets it once the pages fetched cover the total: with it.size 10 and it.total
        // 25, calls ask for pages 1, 2 and 3, and after page 3 (3 * 10 = 30 >= 25) the counter
        // drops to 0, so the next call asks for page 1 again. A reply with no result leaves the
        // counter as it is.
        guessPageNum++
        mApiService.guessYouLikeIt(mutableMapOf("pageNum" to "$guessPageNum"))
                .doOnNext { data -> data.result?.let { if (guessPageNum * it.size >= it.total) guessPageNum = 0 } }
                .request(subscriber)
    }

    /************************************* 游记 *************************************/

    fun queryTravelList(pageNum: Int, gmjournaltype: String, city: String, lable: String,
                        subscriber: Observer<in PagingData<TravelsData>>) {
        mApiService.queryTravelList(mutableMapOf("pageNum" to "$pageNum", "gmjournaltype" to gmjournaltype,
                "city" to city, "lable" to lable)).request(subscriber)
    }

    fun searchTravel(title: String, pageNum: Int, subscriber: Observer<in PagingData<TravelsData>>) {
        mApiService.searchTravel(mutableMapOf("title" to title, "pageNum" to "$pageNum")).request(subscriber)
    }

    fun queryLabel(city: String, subscriber: Observer<in MutableList<LabelData>>) {
        mApiService.queryLabel(city).request(subscriber)
    }

    fun queryTravelBannner(city: String, subscriber: Observer<in MutableList<TravelsData>>) {
        mApiService.queryTravelBannner(city).request(subscriber)
    }

    /**
     * ispublic 为标签文字：全部、公开、私密
     */
    fun queryMyTravelList(pageNum: Int, ispublic: String, userId: String,
                          subscriber: Observer<in PagingData<TravelsData>>) {
        // Any label other than 公开 and 私密, such as 全部, sends an empty ispublic.
        val state = when (ispublic) {
            "公开" -> "1"
            "私密" -> "0"
            else -> ""
        }
        mApiService.queryMyTravelList(mutableMapOf("pageNum" to "$pageNum", "ispublic" to state, "userId" to userId))
                .request(subscriber)
    }

    fun deleteTravel(travelId: String, subscriber: Observer<in String>) {
        mApiService.deleteTravel(travelId).request(subscriber)
    }

    /**
     * state 为当前状态（1 公开），发送切换后的状态
     */
    fun modifyTravelState(travelId: String, state: Int, subscriber: Observer<in String>) {
        // This toggles the state: a current state of 1 sends 0, and any other value, 0 included,
        // sends 1.
        val ispublic = if (state == 1) 0 else 1
        mApiService.modifyTravelState(mutableMapOf("id" to travelId, "ispublic" to "$ispublic")).request(subscriber)
    }

    /**
     * 封面发其线上地址，节点列表发 JSON
     */
    fun uploadTravel(data: EditingTravelData, subscriber: Observer<in String>) {
        val map = formOf(data)
        // formOf writes the cover as its JSON object text, so that entry is replaced by the
        // cover's netPath. It becomes an empty string when there is no cover or no netPath.
        map["cover"] = data.cover?.netPath ?: ""
        mApiService.uploadTravel(map).request(subscriber)
    }

    /**
     * 压缩后上传单张图片，value 收到图片地址
     */
    fun imageUpload(path: String, value: (String) -> Unit, err: (Throwable) -> Unit) {
        // No subscribeOn is applied, so just and the mapper run on the calling thread before the
        // consumer gets the mapped value. A throw from the mapper goes to the second Consumer and
        // from there to err. The consumer receives this HttpUtil and two callbacks, which cast its
        // untyped values back to String and Throwable.
        Observable.just(path)
                .map(ImageUploadFileMapper)
                .subscribe(ImageUploadConsumer(this, { value(it as String) }, { err(it as Throwable) }),
                        Consumer { err(it) })
    }

    /**
     * 压缩后一次上传多张图片，value 按顺序收到图片地址
     */
    @Suppress("UNCHECKED_CAST")
    fun imagesUpload(paths: List<String>, value: (List<String>) -> Unit, err: (Throwable) -> Unit) {
        // Works like imageUpload, except the whole list is one emission, the mapper is built with
        // paths, and the value callback casts its argument to List<String>.
        Observable.just(paths)
                .map(ImagesUploadFileMapper(paths))
                .subscribe(ImagesUploadConsumer(this, { value(it as List<String>) }, { err(it as Throwable) }),
                        Consumer { err(it) })
    }

    /************************************* 服务 *************************************/

    fun queryService(city: String, type: String, lng: Double?, lat: Double?, pageNum: Int,
                     subscriber: Observer<in PagingData<HomeServiceData>>) {
        // The form always carries city, type and pageNum. lng and lat are added only when they are
        // non-null, so a missing location sends no coordinate keys at all.
        val map = mutableMapOf("city" to city, "type" to type, "pageNum" to "$pageNum")
        lng?.let { map["lng"] = "$it" }
        lat?.let { map["lat"] = "$it" }
        mApiService.queryService(map).request(subscriber)
    }

    fun querySpecialtyList(pageNum: Int, city: String, type: String, subscriber: Observer<in PagingData<SpecialtyData>>) {
        mApiService.querySpecialty(mutableMapOf("pageNum" to "$pageNum", "city" to city, "type" to type))
                .request(subscriber)
    }

    fun queryActivityList(city: String, gmtype: String, orderList: String, pageNum: Int,
                          subscriber: Observer<in PagingData<ActivityData>>) {
        mApiService.activityListQuery(mutableMapOf("city" to city, "gmtype" to gmtype, "orderList" to orderList,
                "pageNum" to "$pageNum")).request(subscriber)
    }

    fun queryHistoryActivityList(pageNum: Int, subscriber: Observer<in PagingData<ActivityData>>) {
        mApiService.queryHistoryActivityList(mutableMapOf("pageNum" to "$pageNum")).request(subscriber)
    }

    fun queryScenicSpotList(city: String, type: String, pageNum: Int, subscriber: Observer<in PagingData<ScenicSpotData>>) {
        mApiService.queryScenicSpotList(mutableMapOf("city" to city, "type" to type, "pageNum" to "$pageNum"))
                .request(subscriber)
    }

    fun queryPopular(city: String, type: String, pageNum: Int, subscriber: Observer<in PagingData<BrowseHistoryData>>) {
        mApiService.queryPopular(mutableMapOf("city" to city, "type" to type, "pageNum" to "$pageNum")).request(subscriber)
    }

    fun serviceSearch(name: String, pageNum: Int, subscriber: Observer<in PagingData<BrowseHistoryData>>) {
        mApiService.serviceSearch(mutableMapOf("name" to name, "pageNum" to "$pageNum")).request(subscriber)
    }

    /************************************* 行程 *************************************/

    fun createTrip(trip: TripListData, subscriber: Observer<in String>) {
        // The whole TripListData goes through formOf, so its null fields are left out and its
        // nested objects or lists are sent as JSON text. updateTrip below builds its form the same
        // way.
        mApiService.createTrip(formOf(trip)).request(subscriber)
    }

    fun updateTrip(trip: TripListData, subscriber: Observer<in String>) {
        mApiService.updateTrip(formOf(trip)).request(subscriber)
    }

    fun deleteTrip(id: String, subscriber: Observer<in String>) {
        mApiService.deleteTrip(id).request(subscriber)
    }

    fun queryTrip(year: String, pageNum: Int, subscriber: Observer<in PagingData<TripListData>>) {
        mApiService.queryTrip(mutableMapOf("year" to year, "pageNum" to "$pageNum")).request(subscriber)
    }

    fun queryTripDetails(id: String, subscriber: Observer<in TripListData>) {
        mApiService.tripDetailsQuery(id).request(subscriber)
    }

    /**
     * 当前登录用户的预选行程
     */
    fun queryPreselectionTrip(subscriber: Observer<in List<TripNodeData>>) {
        // When userInfo or its id is null, the safe call yields null and toString turns it into
        // the text "null", which is what gets sent.
        mApiService.queryPreselectionTrip(UserInfoConst.userInfo?.id.toString()).request(subscriber)
    }

    fun deletePreselectionTrip(ids: Array<String>, subscriber: Observer<in String>) {
        mApiService.deletePreselectionTrip(ids).request(subscriber)
    }

    /************************************* 我的 *************************************/

    /**
     * images 以逗号连接
     */
    fun submitProposals(images: List<String>, content: String, subscriber: Observer<in String>) {
        // Image addresses are joined with commas and no spaces, so [a, b] becomes "a,b"; an empty
        // list sends an empty string.
        mApiService.submitProposals(mutableMapOf("content" to content, "images" to images.joinToString(",")))
                .request(subscriber)
    }

    /**
     * type 为标签文字：全部、景区、特产、活动、游记
     */
    fun queryCollection(type: String, pageNum: Int, subscriber: Observer<in PagingData<BrowseHistoryData>>) {
        // The tab text is mapped to the server's type code. 全部 sends an empty type, and any text
        // not listed is sent unchanged.
        val code = when (type) {
            "全部" -> ""
            "景区" -> "1"
            "特产" -> "3"
            "活动" -> "4"
            "游记" -> "5"
            else -> type
        }
        mApiService.queryCollection(mutableMapOf("type" to code, "pageNum" to "$pageNum")).request(subscriber)
    }

    fun queryBrowseHistory(pageNum: Int, subscriber: Observer<in PagingData<BrowseHistoryData>>) {
        mApiService.queryBrowseHistory(mutableMapOf("pageNum" to "$pageNum")).request(subscriber)
    }

    /************************************* 投诉平台 *************************************/

    @Suppress("UNCHECKED_CAST")
    fun queryComplaintCompany(value: (List<ComplaintCompanyData>) -> Unit, err: (String) -> Unit) {
        // This call does not go through request. It passes an address from UriConsts to the
        // service, and the reply goes to QueryComplaintCompanyObserver. The two lambdas cast its
        // value to the list type and turn errors into text with toString.
        mApiService.queryComplaintCompany(UriConsts.QUERY_COMPLAINT_COMPANY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QueryComplaintCompanyObserver({ value(it as List<ComplaintCompanyData>) }, { err(it.toString()) }))
    }

    /**
     * type：知识库类型 或 投诉类型
     */
    @Suppress("UNCHECKED_CAST")
    fun consultingHotIssuesLabel(type: String, value: (List<LabelData>) -> Unit, err: (String) -> Unit) {
        // type is the only form field, and the observer's error is handed on as its toString text.
        mApiService.consultingHotIssuesLabel(UriConsts.CONSULTING_HOT_ISSUES_LABEL_URL, mutableMapOf("type" to type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConsultingHotIssuesLabelObserver({ value(it as List<LabelData>) }, { err(it.toString()) }))
    }

    @Suppress("UNCHECKED_CAST")
    fun consultingHotIssues(value: (List<ConsultingHotIssuesData>) -> Unit, err: (String) -> Unit) {
        // This always asks for the first page of ten. The map holds Int values, unlike the String
        // values used elsewhere in this class.
        mApiService.consultingHotIssues(UriConsts.CONSULTING_HOT_ISSUES_URL, mutableMapOf("pageNum" to 1, "pageSize" to 10))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConsultingHotIssuesObserver({ value(it as List<ConsultingHotIssuesData>) }, { err(it.toString()) }))
    }

    /**
     * 投诉字段作表单项，图片压缩后与录音文件作 complaintFiles 上传
     */
    fun submissionComplaint(data: ComplaintData, value: (Boolean) -> Unit, err: (String) -> Unit) {
        // Each form entry becomes a text/plain part body. imgs is skipped because the images
        // travel as files instead.
        val fields = HashMap<String, RequestBody>()
        formOf(data).forEach {
            if (it.key != "imgs") fields[it.key] = RequestBody.create(MediaType.parse("text/plain"), it.value)
        }
        // A null imgs becomes an empty list. The audio file is appended to the mapper's file list
        // only when its path names an existing regular file, and then SubmissionComplaintConsumer
        // receives the files, an empty part list and the text fields. As in imageUpload, no
        // subscribeOn is set, so this mapping runs on the calling thread. A failure reaches err as
        // the throwable's message, or as "null" when it has none.
        Observable.just(data.imgs ?: listOf())
                .map(SubmissionComplaintFileMapper)
                .map { it + listOf(File(data.audioFilePath)).filter { f -> f.isFile } }
                .subscribe(SubmissionComplaintConsumer(this, mutableListOf<MultipartBody.Part>(), fields, value, err),
                        Consumer { err(it.message.toString()) })
    }
}
