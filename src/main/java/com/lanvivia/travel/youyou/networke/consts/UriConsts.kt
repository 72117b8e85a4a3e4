/*
 * Collects the server addresses and endpoint paths used by the network layer. The optional system
 * property youyou.server is read once, when the object is first loaded. When it is set, it
 * replaces every host here, including the complaint platform's two separate ports, and later
 * changes to the property have no effect. Most entries are const paths relative to BASE_URL. The
 * complaint entries are full URLs, built by string concatenation at load time. FoRGET_PS and
 * UPDATE_PASSWORD hold the same path.
 */
package com.lanvivia.travel.youyou.networke.consts

/**
 * 网络请求路径封装
 */
object UriConsts {

    // -Dyouyou.server=http://host:port/ points the main host and the complaint platform at that one server
    private val SERVER: String? = System.getProperty("youyou.server")

    /**
     * Passed to Retrofit's baseUrl in Api, which rejects a base URL that does not end in a slash.
     * The paths below have no leading slash, so they resolve under it: host:port/ plus
     * uotrip/user/register gives host:port/uotrip/user/register. A youyou.server value must
     * therefore end in '/'. This matters for Retrofit and also for the complaint URLs, which join
     * SERVER and their paths by plain concatenation: host:port plus uums-server/... would give
     * host:portuums-server/...
     */
    val BASE_URL = SERVER ?: "http://203.0.113.10:8789/"
    /**
     * As a const val, its text is copied into each Kotlin call site at compile time. Changing it
     * requires recompiling the code that reads it, not just this object.
     */
    const val TOKEN = "YOUR_TOKEN_HERE"

    /************************************* 统一服务平台 *************************************/
    //注册
    const val REGISTER = "uotrip/user/register"
    //登录
    const val LOGIN = "uotrip/user/loginUserApp"
    //获取验证码
    const val VERIFICATION_CODE = "uotrip/user/sendVerificationCode"
    // 绑定手机
    const val BINDING_PHONE = "uotrip/user/refreshToken"
    //忘记密码时,修改密码
    const val FoRGET_PS = "uotrip/user/updatePassWord"
    //修改密码
    const val UPDATE_PASSWORD = "uotrip/user/updatePassWord"
    //提交建议
    const val SUBMIT_PROPOSALS = "userbusiness/advice/insert"
    //浏览历史
    const val BROWSE_HISTORY = "uotripcontent/history/findByUserId"
    //收藏列表
    const val QUERY_COLLECTION = "userbusiness/favorities/findList"
    //热门城镇
    const val QUERY_POPULAR = "uotripbasedata/baseTown/findPopular"
    //景点接口
    const val QUERY_SCENIC_SPOTS_LIST = "uotripscensic/scensic/findAppList/"
    //您可能感兴趣
    const val GUESS_YOU_LIKE_IT = "uotripscensic/scensic/findList/"
    //修改用户昵称
    const val USER_NIKENAME = "uotrip/user/updateUser"
    //修改用户头像
    const val UPDATE_USER_PORTRAIT = "uotrip/user/updatephoto"
    //行程详情接口
    const val TRIP_DETAILS_QUERY = "uotriptrip/trip/findById"
    //服务接口
    const val SERVICE_LIST_QUERY = "uotripbasedata/baseTown/findByCity/"

    /************************************* 智慧活动平台 *************************************/
    //活动列表
    const val ACTIVITY_LIST_QUERY = "activity/activity/findActivityList/"
    //历史活动列表
    const val HISTORY_ACTIVITY_LIST_QUERY = "activity/activity/selectActivityHistory/"
    //特产接口
    const val SPECIALTY_LIST_QUERY = "activity/specialty/findFullList"
    /************************************* 游记平台 *************************************/
    //查询所有游记
    const val TRAVEL_LIST_QUERY = "uotripjournal/journal/findAll/"
    //查询我的游记列表
    const val MY_TRAVEL_LIST_QUERY = "uotripjournal/journal/findMyJournal"
    //修改游记状态
    const val MODIFY_TRAVERL_STATE = "uotripjournal/journal/updateStatus"
    //查询游记标签
    const val LABEL_QUERY = "uotripjournal/journal/findLable"
    //上传游记
    const val UPLOAD_TRAVEL = "uotripjournal/journal/add"
    //查询游记Banner
    const val TRAVEL_BANNER__QUERY = "uotripjournal/journal/findBanner"
    //通过游记标题对游记进行查询
    const val SEARCH_TRAVEL = "uotripjournal/journal/searchTitle"
    //删除游记
    const val DELETE_TRAVEL = "uotripjournal/journal/delete"
    //上传图片
    const val UPLOAD_IMAGE = "uotripjournal/file/upload"
    //上传多张图片
    const val UPLOAD_IMAGES = "uotripjournal/file/uploadMultiple"
    /************************************* 游记平台 *************************************/

    /************************************* 微信平台 *************************************/
    // 微信用户授权登录
    const val WX_LOGIN = "uotrip/authorize/findAccessToken"
    /************************************* 微信平台 *************************************/

    /************************************* 行程平台 *************************************/
    //行程列表
    const val TRIP_LIST_QUERY = "uotriptrip/trip/findStartPage"
    //创建行程
    const val CREATE_TRIP = "uotriptrip/trip/insert"
    //编辑行程
    const val UPDATE_TRIP = "uotriptrip/trip/update"
    //删除行程
    const val DELETE_TRIP = "uotriptrip/trip/delete"
    /************************************* 行程平台 *************************************/

    /************************************* 预选行程 *************************************/
    //删除预选行程
    const val DELETE_PRESELECTION_TRIP = "uotriptrip/tripPreview/deleteIds"
    //查询预选行程列表
    const val PRESELECTION_TRIP__QUERY = "uotriptrip/tripPreview/findCondition"
    /************************************* 预选行程 *************************************/

    /************************************* 综合服务平台 *************************************/
    //搜索服务
    const val SERVICE_SEARCH = "uotripbasedata/baseService/findAll"
    /************************************* 综合服务平台 *************************************/

    /************************************* 投诉平台 *************************************/
    //投诉咨询公司树
    val QUERY_COMPLAINT_COMPANY = (SERVER ?: "http://203.0.113.20:8086/") + "uums-server/organization/tree"
    //投诉接口
    val SUBMISSION_COMPLAINT = (SERVER ?: "http://203.0.113.20:8085/") + "consultcomplaint-server/consultComplaintService/complaintService/addComplaint"
    //热点问答,咨询
    val CONSULTING_HOT_ISSUES_URL = (SERVER ?: "http://203.0.113.20:8085/") + "consultcomplaint-server/consultComplaintService/knowledgeBaseService/getKnowledgeBasePage"
    //投诉问题
    val CONSULTING_HOT_ISSUES_LABEL_URL = (SERVER ?: "http://203.0.113.20:8086/") + "uums-server/dict/getList"
    /************************************* 投诉平台 *************************************/
}
