/*
 * Shows the personal-center tab: the user's nickname and avatar, a set of shortcut buttons to
 * other screens, and a two-column grid of recommended scenic spots. UserViewModel fetches the
 * recommendations through queryGuess and publishes them on mGuessResponses. The observer set up in
 * initEvent copies each list into mRecommendList and refreshes the adapter that initAdapter
 * builds. Most shortcuts check UserInfoConst.isLogin() and, when logged out, show a PopupDialog
 * whose confirm button opens LoginActivity. A scroll listener fades the header background in as
 * the page scrolls, and onResume and onHiddenChanged both reload the user info and scroll the page
 * to y = 20.
 */
package com.lanvivia.travel.youyou.travel.guide.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.extend.loadRoundImageUrl
import com.lanvivia.travel.youyou.travel.guide.weight.ObservableScrollView
import com.lanvivia.travel.youyou.travel.mine.ui.activity.BrowseHistoryActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.ConsultingActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.FootprintActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.LoginActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MediaAlbumActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyCollectionActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyMessageActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyTripActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.SettingsActivity
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.travels.ui.activity.MineTravelsActivity
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.viewmodel.UserViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.ScenicSpotItemDisplayActivity

import kotlinx.android.synthetic.main.fragment_home_mine.*
import kotlinx.android.synthetic.main.item_mine_recommend.view.*

import org.jetbrains.anko.support.v4.startActivity

class HomeMineFragment : BaseFragment() {
    /**
     * Backing list handed to mTravelAdapter when it is built; the observer refills this same
     * instance in place instead of replacing it, so the reference the adapter received stays
     * current.
     */
    private val mRecommendList by lazy { ArrayList<ScenicSpotData>() }
    /**
     * Created in initEvent, so it is null before that runs; the safe calls in net() and the
     * change-batch click then do nothing.
     */
    private var mModel: UserViewModel? = null

    // 底部推荐适配器
    private lateinit var mTravelAdapter: BaseAdapter<ScenicSpotData>
    /**
     * Holds the most recent login prompt so that its cancel listener can reach and dismiss it;
     * each logged-out click overwrites it with a new dialog.
     */
    private lateinit var mPopupDialog: PopupDialog

    override fun bindLayout(): Int {
        return R.layout.fragment_home_mine
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // The observer calls notifyDataSetChanged on mTravelAdapter, so initAdapter, called later
        // in this method, must have assigned the adapter before the first list is delivered. A
        // null emission is ignored and the current items stay on screen.
        mModel?.mGuessResponses?.observe(this, Observer {
            it?.let { list ->
                mRecommendList.clear()
                mRecommendList.addAll(list)
                mTravelAdapter.notifyDataSetChanged()
            }
        })

        //刷新用户信息
        updateUserInfo()
        //我的旅游底部推荐
        initAdapter()
    }

    /**
     * Wires every clickable view on the page. Taps on the album and recommend rows are never
     * gated. Nickname and avatar taps open LoginActivity directly when logged out. Every other
     * shortcut shows the login dialog first.
     */
    override fun initViewListener() {
        scrollListener()
        //我的旅游
        mine_tv_travel.click {
            // Login-gated pattern repeated by most shortcuts below: logged in opens the target
            // screen, logged out builds a confirm/cancel dialog whose confirm button starts
            // LoginActivity.
            if (UserInfoConst.isLogin()) {
                startActivity<MineTravelsActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        // Dismisses only if still showing, so a second cancel tap after dismissal
                        // does nothing.
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //浏览历史
        mBrowse_History.click {
            if (UserInfoConst.isLogin()) {
                startActivity<BrowseHistoryActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //个人中心---我的收藏
        mMy_Collection.click {
            if (UserInfoConst.isLogin()) {
                startActivity<MyCollectionActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //个人中心---我的消息
        iv_message.click {
            if (UserInfoConst.isLogin()) {
                startActivity<MyMessageActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }

        //个人中心---旅游相册
        mine_tv_album.click {
            // Opens without any login check, unlike most neighbouring shortcuts.
            startActivity<MediaAlbumActivity>()
        }
        //个人中心---设置
        iv_settings.click {
            if (UserInfoConst.isLogin()) {
                startActivity<SettingsActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //个人中心---轨迹
        mine_tv_footprint.click {
            if (UserInfoConst.isLogin()) {
                startActivity<FootprintActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //个人中心---推荐
        ll_recommend.click {
            // Opens the full scenic-spot list without any login check.
            startActivity<ScenicSpotItemDisplayActivity>()
        }
        //个人中心---行程
        mTrip.click {
            if (UserInfoConst.isLogin()) {
                startActivity<MyTripActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //个人中心---换一批
        mine_tv_changeBatches.click {
            // Requests a new batch of recommendations. The result arrives through the
            // mGuessResponses observer, not through a return value, so the grid updates
            // asynchronously.
            mModel?.queryGuess(context!!, false)
        }
        //个人中心---我的积分
        mine_tv_integral.click {
            if (UserInfoConst.isLogin()) {
                startActivity<ConsultingActivity>()
            } else {
                mPopupDialog = PopupDialog.create(
                    context,
                    "",
                    "您还未登录，是否先进行登录",
                    "确定",
                    View.OnClickListener {
                        startActivity<LoginActivity>()
                    },
                    "取消",
                    View.OnClickListener {
                        if (mPopupDialog!!.isShowing) {
                            mPopupDialog!!.dismiss()
                        }
                    }, true, true, false
                )
                mPopupDialog.show()
            }
        }
        //个人中心---昵称
        tv_ickname.click {
            // Tapping the nickname skips the confirmation dialog and goes straight to
            // LoginActivity when logged out.
            if (UserInfoConst.isLogin()) {
                startActivity<SettingsActivity>()
            } else {
                startActivity<LoginActivity>()
            }
        }
        //个人中心---头像
        iv_headportrait.click {
            if (UserInfoConst.isLogin()) {
                startActivity<SettingsActivity>()
            } else {
                startActivity<LoginActivity>()
            }
        }
    }

    // 请求我的旅游底部推荐
    override fun net() {
        // Initial recommendation request; it uses queryGuess's default for the second argument,
        // whereas the change-batch click passes false.
        mModel?.queryGuess(context!!)
    }

    override fun detachEvent() {
    }

    private fun initAdapter() {
        // Two columns, so items fill left to right, two per row.
        rv_recommend.layoutManager = GridLayoutManager(context, 2)
        mTravelAdapter = BaseAdapter(
            R.layout.item_mine_recommend,
            mRecommendList,
            { itemView, bean, position ->

                itemView.item_iv_picture.loadImageFromUrl(bean.photourl)

                itemView.item_tv_name.text = bean.name

                itemView.item_tv_address.text = "  ${bean.address}"

                val qualitygrade = bean.qualitygrade

                // A null grade leaves the level text empty.
                itemView.item_tv_level.text = ""
                qualitygrade?.let {
                    var starLevel = ""
                    // Builds one "A" per grade point, e.g. grade 3 gives "AAA". A grade of 0 or
                    // below makes the range empty and leaves the text blank.
                    for (i in 1..qualitygrade) {
                        starLevel += "A"
                    }
                    itemView.item_tv_level.text = starLevel
                }

                itemView.click {
                    // The spot id is sent as a string extra together with a fixed type of "1",
                    // both read by WebActivity.
                    startActivity<WebActivity>(
                        "WEB_ID_KEY" to "${bean.id}",
                        "WEB_TYPE_KEY" to "1"
                    )
                }
            })
        rv_recommend.adapter = mTravelAdapter
    }

    /**
     * Fragments switched with show/hide do not get onResume, so becoming visible again repeats the
     * same refresh that onResume performs.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateUserInfo()
            // Scrolling to y = 20 lands in the fading branch of scrollListener. With a 180 px
            // header this gives alpha (255 × 20 / 180) = 28.
            mine_sv_oservable.smoothScrollTo(0, 20)
        }
    }

    override fun onResume() {
        super.onResume()
        //刷新用户信息
        updateUserInfo()
        // Same scroll reset as in onHiddenChanged, so the header starts lightly tinted rather than
        // fully transparent.
        mine_sv_oservable.smoothScrollTo(0, 20)
    }

    /**
     * Shows the stored nickname and round avatar when logged in, and the "not logged in" text and
     * default portrait otherwise.
     */
    fun updateUserInfo() {
        UserInfoConst.readUserInfo()
        if (UserInfoConst.isLogin()) {
            // The nickname goes through a string template, so a null nickname is shown as the text
            // "null".
            tv_ickname.text = "${UserInfoConst.readUserInfo()?.nickname}"
            // With no avatar URL the ImageView keeps whatever image it already shows; otherwise it
            // loads UserInfoConst.userInfo's photourl as a round image.
            if (UserInfoConst.readUserInfo()?.photourl.isNullOrEmpty()) {
            } else {
                iv_headportrait.loadRoundImageUrl(UserInfoConst.userInfo?.photourl)
            }
        } else {
            //设置指定nickName的名字
            tv_ickname.text = "未登录"
            //设置默认头像
            iv_headportrait.setImageResource(R.drawable.ic_portrait)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            HomeMineFragment().apply {
                // Attaches an empty Bundle, so the fragment's arguments are never null but carry
                // no values.
                arguments = Bundle().apply {}
            }
    }

    //顶部蓝色充滚动渐变
    private fun scrollListener() {
        // Colours the header from the vertical scroll offset y in three bands: 0 or less, 1 to
        // 180, and above 180.
        mine_sv_oservable.setScrollViewListener(object :
            ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(
                scrollView: NestedScrollView,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
                // At y ≤ 0 the alpha is 0, so the background is fully transparent whatever its RGB
                // values.
                if (y <= 0) {   //设置标题的背景颜色
                    home_mine_head.setBackgroundColor(Color.argb(0, 227, 29, 26))
                } else if (y > 0 && y <= 180) { //背景颜色透明度渐变
                    // The header alpha grows with scroll offset relative to the header's own
                    // height, and stays opaque past it. For example, y = 90 with a 180 px header
                    // gives scale 0.5 and alpha 127.
                    val scale = Math.min(y.toFloat() / home_mine_head.height, 1f)
                    // The scale is clamped to 1, so a header shorter than 180 px turns opaque
                    // early, e.g. height 120 and y = 150 gives min(1.25, 1) = 1 and alpha 255.
                    val alpha = (255 * scale).toInt()
                    home_mine_head.setBackgroundColor(Color.argb(alpha, 81, 132, 247))
                } else {    //设置不透明背景颜色
                    // Past 180 the header is fully opaque in the same blue used by the fading
                    // band, so the colour does not jump at the boundary once the fade has reached
                    // 255.
                    home_mine_head.setBackgroundColor(Color.argb(255, 81, 132, 247))
                }
            }
        })
    }
}
