/*
 * Declares the Retrofit endpoints the app calls for launch, home, game lists, accounts, binding,
 * sign-in, points, trading, gifts and news. Each method returns an unexecuted Call that the caller
 * must execute or enqueue, and its body is parsed into the Code, Codes or CodeString wrapper named
 * in its type. Every method takes the full request address through @Url, so the path lives with
 * the caller, not here. Each call also sends member_id, which Kotlin by default fills from
 * RequestParams.member() every time a call is built. Account-bound endpoints pair a uid with a
 * caller-supplied t and sign, while getMainNews computes both itself from initAppSalt and
 * signParams.
 */
package com.tellerel.core.api

import com.tellerel.core.beans.AboutInfo
import com.tellerel.core.beans.Address
import com.tellerel.core.beans.AppConfig
import com.tellerel.core.beans.Code
import com.tellerel.core.beans.CodeString
import com.tellerel.core.beans.Codes
import com.tellerel.core.beans.Collection
import com.tellerel.core.beans.Deal
import com.tellerel.core.beans.DealProductDetail
import com.tellerel.core.beans.Game
import com.tellerel.core.beans.GameDetail
import com.tellerel.core.beans.Gift
import com.tellerel.core.beans.GiftList
import com.tellerel.core.beans.Home
import com.tellerel.core.beans.Launch
import com.tellerel.core.beans.MainNews
import com.tellerel.core.beans.MeBean
import com.tellerel.core.beans.PointDetail
import com.tellerel.core.beans.PointMallBean
import com.tellerel.core.beans.ProductDetail
import com.tellerel.core.beans.Safety
import com.tellerel.core.beans.Server
import com.tellerel.core.beans.Share
import com.tellerel.core.beans.Sign
import com.tellerel.core.beans.Small
import com.tellerel.core.beans.Sort
import com.tellerel.core.beans.Task
import com.tellerel.core.beans.Text
import com.tellerel.core.beans.TiedMoney
import com.tellerel.core.beans.UpdateAppBean
import com.tellerel.core.beans.UserInfo
import com.tellerel.core.beans.Weal
import com.tellerel.core.util.initAppSalt
import com.tellerel.core.util.signParams

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /* 启动页 */
    @GET
    fun launch(@Url url: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<Launch>>

    /* 首页-首推 极速筛选*/
    @GET
    fun home(@Url url: String, @Query("type") type: Int, @Query("member_id") member: String = RequestParams.member()): Call<Home>

    /*首页-三种模式*/
    @GET
    fun home(@Url url: String, @Query("type") type: Int,
             @Query("t") t: Int, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Home>

    /* 分享 */
    @GET
    fun share(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long,
              @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<Share>>

    /* 游戏分类列表--全部游戏 */
    @GET
    fun sort(@Url url: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Sort>>

    /* 游戏搜索 */
    @GET
    fun search(@Url url: String, @Query("keyword") keyword: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Game>>

    /* 游戏分类列表--根据类型获取列表 */
    @GET
    fun sortGame(@Url url: String, @Query("type") type: Int, @Query("p") p: Int,
                 @Query("member_id") member: String = RequestParams.member()): Call<Codes<Game>>

    /**
     * Fetches the hot-search list with nothing beyond member_id; the body is parsed as
     * Codes<Text>, so the caller gets Text items rather than the Game results that search returns.
     */
    @GET
    fun searchHot(@Url url: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Text>>

    /* 游戏详情tab */
    @GET
    fun gameDetail(@Url url: String, @Query("id") gid: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<GameDetail>>

    /* 游戏详情 */
    @GET
    fun gameDetailTop(@Url url: String, @Query("uid") uid: String, @Query("id") gid: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<Game>>

    /* 游戏详情-交易 */
    @GET
    fun gameDetailDeal(@Url url: String, @Query("id") gid: String, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Deal>>

    /* 游戏详情-开服 */
    @GET
    fun gameDetailServer(@Url url: String, @Query("id") gid: String, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Server>>

    /* 排行榜 */
    @GET
    fun rank(@Url url: String, @Query("t") t: Int, @Query("type") type: Int, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Game>>

    /**
     * Fetches a page of Server entries filtered by type; unlike gameDetailServer it takes no game
     * id, so no parameter here scopes the list to one game. p is sent as its decimal text, e.g. p
     * = 2 goes out as p=2.
     */
    @GET
    fun getServer(@Url url: String, @Query("type") type: Int, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Server>>

    /* 账号注册*/
    @FormUrlEncoded
    @POST
    fun accountRegister(@Url url: String, @Query("user_name") userName: String, @Field("passwd") password: String,
                        @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 手机注册 */
    @FormUrlEncoded
    @POST
    fun register(@Url url: String, @Query("phone") phone: String, @Field("passwd") password: String,
                 @Query("sessionid") session: String, @Query("code") code: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 发送手机注册验证码 */
    @GET
    fun getRegCode(@Url url: String, @Query("phone") phone: String, @Query("type") type: Int, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    @FormUrlEncoded
    @POST
    fun login(@Url url: String, @Query("user_name") username: String, @Field("passwd") password: String,
              @Query("t") time: Long, @Query("sign") sign: String,  @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 绑定邮箱时发送邮箱验证码 */
    @GET
    fun emailCode(@Url url: String, @Query("email") email: String, @Query("type") type: Int, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 验证账户*/
    @GET
    fun verify(@Url url: String, @Query("uid") uid: String, @Query("name") name: String, @Query("idcard") idcard: String,
               @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>
    /* 修改密码 */
    @FormUrlEncoded
    @POST
    fun changePassword(@Url url: String, @Query("uid") uid: String, @Field("oldpasswd") oldpasswd: String,
                       @Field("passwd") password: String, @Field("repasswd") repasswd: String, @Query("t") time: Long, @Query("sign") sign: String,
                       @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 获取用户信息 */
    @GET
    fun userInfo(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String,
                 @Query("member_id") member: String = RequestParams.member()): Call<Code<UserInfo>>

    /**
     * Takes the same uid, t and sign as userInfo but parses the reply as Code<MeBean> instead of
     * Code<UserInfo>, so the two cannot share a response handler.
     */
    @GET
    fun refreshUser(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String,
                    @Query("member_id") member: String = RequestParams.member()): Call<Code<MeBean>>

    /* 忘记密码 */
    @FormUrlEncoded
    @POST
    fun retrievePassword(@Url url: String, @Query("phone") phone: String?, @Query("email") email: String?,
                         @Query("code") code: String,
                         @Query("sessionid") sessionid: String, @Field("passwd") password: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 绑定邮箱发送验证码 */
    @GET
    fun bindEmailCode(@Url url: String, @Query("uid") uid: String, @Query("email") email: String, @Query("t") time: Long, @Query("sign") sign: String,
                      @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 绑定邮箱 */
    @GET
    fun bindEmail(@Url url: String, @Query("uid") uid: String, @Query("email") email: String, @Query("sessionid") sessionid: String, @Query("code") code: Int, @Query("t") time: Long, @Query("sign") sign: String,
                  @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 解绑邮箱 */
    @GET
    fun unbindEmail(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String,
                    @Query("email") phone: String, @Query("code") code: String, @Query("sessionid") sessionid: String,
                    @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 解绑手机 */
    @GET
    fun unbindPhone(@Url url: String, @Query("uid") uid: String,
                    @Query("t") time: Long,
                    @Query("sign") sign: String,
                    @Query("phone") phone: String,
                    @Query("code") code: String, @Query("sessionid") sessionid: String,
                    @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* qq wx登录 */
    @GET
    fun loginByQQWx(@Url url: String, @Query("openid") openid: String, @Query("type") type: String, @Query("member_id") memeber: String,
                    @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 我的收藏 */
    @GET
    fun myCollect(@Url url: String, @Query("uid") uid: String, @Query("type") type: Int, @Query("p") p: Int, @Query("t") time: Long, @Query("sign") sign: String,
                  @Query("member_id") member: String = RequestParams.member()): Call<Codes<Collection>>

    /* 收藏/取消收藏 */
    @GET
    fun collect(@Url url: String, @Query("uid") uid: String, @Query("id") gid: String, @Query("type") type: Int, @Query("t") time: Long,
                @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 取消收藏 */
    @GET
    fun collectCancel(@Url url: String, @Query("uid") uid: String, @Query("id") id: String,
                      @Query("type") type: Int, @Query("t") time: Long, @Query("sign") sign: String,
                      @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 关于我们 */
    @GET
    fun aboutInfo(@Url url: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<AboutInfo>>

    /**
     * Loads the app configuration as Code<AppConfig>; only member_id is sent, so no parameter here
     * lets the result vary by user.
     */
    @GET
    fun config(@Url url: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<AppConfig>>

    /**
     * Sends the installed versionCode as a Long query value and parses Code<UpdateAppBean>; no
     * version comparison happens in this interface.
     */
    @GET
    fun updateApp(@Url url: String, @Query("versionCode") versionCode: Long,
                  @Query("member_id") member: String = RequestParams.member()): Call<Code<UpdateAppBean>>


    /* 绑定手机发送验证码 */
    @GET
    fun bindPhoneCode(@Url url: String, @Query("uid") uid: String, @Query("phone") phone: String, @Query("t") time: Long, @Query("sign") sign: String,
                      @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 绑定手机 */
    @GET
    fun bindPhone(@Url url: String, @Query("uid") uid: String, @Query("phone") phone: String, @Query("sessionid") sessionid: String, @Query("code") code: Int, @Query("t") time: Long, @Query("sign") sign: String,
                  @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 删除小号 */
    @GET
    fun smallDel(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("small_uid") smallId: String,
                 @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 积分明细 */
    @GET
    fun pointDetail(@Url url: String, @Query("uid") uid: String, @Query("type") type: Int, @Query("p") p: Int, @Query("t") time: Long, @Query("sign") sign: String,
                    @Query("member_id") member: String = RequestParams.member()): Call<Codes<PointDetail>>

    /* 领取福利 */
    @GET
    fun getWeal(@Url url: String, @Query("uid") uid: String,
                @Query("member_id") member: String = RequestParams.member()): Call<Codes<Weal>>

    /* 签到 */
    @GET
    fun sign(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long,
             @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>


    /* 签到日历 */
    @GET
    fun selectSign(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long,
                   @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<Sign>>

    /* 补签 */
    @GET
    fun reSign(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("date") date: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<String>>


    /* 任务中心 */
    @GET
    fun getTask(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Task>>

    /**
     * Signed query with uid, t and sign that returns a list wrapper of TiedMoney; like getTask it
     * has no page parameter, so this signature asks for the whole list in one response.
     */
    @GET
    fun tiedMoney(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<TiedMoney>>


    /* 修改昵称&&修改qq&&修改微信*/
    @FormUrlEncoded
    @POST
    fun changeUserInfo(@Url url: String, @Field("uid") uid: String, @Field("t") time: Long,
                       @Field("sign") sign: String, @Field("value") value: String,
                       @Query("member_id") member: String = RequestParams.member()): Call<Code<UserInfo>>

    /* 修改小区 */
    @GET
    fun changeAddress(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("id") id: String, @Query("value") value: String,
                      @Query("member_id") member: String = RequestParams.member()): Call<Codes<Address>>

    /* 查询小区 */
    @GET
    fun selectAddress(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Address>>

    /* 删除小区 */
    @GET
    fun deleteAddress(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("id") id: String,
                      @Query("member_id") member: String = RequestParams.member()): Call<Codes<Address>>

    /**
     * Lists trade items with sort and system as integers, smoney and emoney as strings, a keyword
     * and a page. None of these can be null, so an unset keyword or price bound goes out as an
     * empty value such as keyword= rather than being dropped; Retrofit leaves out only query
     * values that are null.
     */
    @GET
    fun deal(@Url url: String, @Query("sort") sort: Int, @Query("system") system: Int, @Query("smoney") smoney: String, @Query("emoney") emoney: String,
             @Query("keyword") keyword: String, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Deal>>

    /**
     * Fetches one product by id as Code<ProductDetail>; no uid or signature is sent, so the
     * request carries no user identity besides member_id.
     */
    @GET
    fun productDetail(@Url url: String, @Query("id") id: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<ProductDetail>>

    /**
     * uid is an Int here, while other endpoints take uid as a String, so a caller holding the
     * String uid must convert it first, and a non-numeric uid fails at that conversion. The body
     * is parsed as CodeString rather than a generic wrapper.
     */
    @GET
    fun balance(@Url url: String, @Query("uid") uid: Int, @Query("member_id") member: String = RequestParams.member()): Call<CodeString>

    /**
     * 发钱砍价 ===
     */
    @GET
    fun dealSettle(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String,
                   @Query("type") type: Int, @Query("goods_id") goods_id: String, @Query("money") money: String,
                   @Query("member_id") member: String = RequestParams.member()): Call<Code<Deal>>


    /**
     * Pages through the user's deals of a given type; it is signed with uid, t and sign like
     * dealSettle, and p chooses the page.
     */
    @GET
    fun myDeal(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String,
               @Query("type") type: Int, @Query("p") p: Int, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Deal>>

    /**
     * Deletes the deal whose id is sent as id, using a GET with uid, t and sign in the query; the
     * reply is Code<String>.
     */
    @GET
    fun dealDelete(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String,
                   @Query("id") id: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /**
     * Pages through a deal feed using only p and member_id, with no uid or signature.
     */
    @GET
    fun dealDynamic(@Url url: String, @Query("p") p: Int,
                    @Query("member_id") member: String = RequestParams.member()): Call<Codes<Deal>>

    /**
     * member comes before t and sign here, so its default only helps when t and sign are passed by
     * name, as in guestLogin(url, time = t, sign = s). A positional call guestLogin(url, t, s)
     * would try to bind t to member and fail to compile. Query order on the wire follows parameter
     * order, so member_id comes before t and sign in this URL.
     */
    @GET
    fun guestLogin(@Url url: String, @Query("member_id") member: String = RequestParams.member(), @Query("t") time: Long, @Query("sign") sign: String): Call<Code<String>>


    /* 订单详情 */
    @GET
    fun dealOrderSelect(@Url url: String, @Query("uid") uid: String, @Query("oid") oid: String,
                        @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /**
     * Sends the oid argument under the query name id, with uid alongside; the reply is
     * Code<DealProductDetail>, distinct from the ProductDetail that productDetail returns.
     */
    @GET
    fun dealProductDetail(@Url url: String, @Query("uid") uid: String, @Query("id") oid: String,
                          @Query("member_id") member: String = RequestParams.member()): Call<Code<DealProductDetail>>

    /* 积分兑换 */
    @GET
    fun pointsMall(@Url url: String, @Query("uid") uid: String, @Query("type") type: Int, @Query("p") p: Int, @Query("t") time: Long, @Query("sign") sign: String,
                   @Query("member_id") member: String = RequestParams.member()): Call<Codes<PointMallBean>>


    /* 三个添加交易 */
    @FormUrlEncoded
    @POST
    fun addDeal(@Url url: String, @Field("uid") uid: String, @Field("t") time: Long, @Field("sign") sign: String,
                @Field("name") title: String, @Field("introduction") desc: String, @Field("content") content: String,
                @Field("gname") gname: String, @Field("sname") sname: String, @Field("gid") gid: String,
                @Field("two_passwd") twoPasswd: String, @Field("images") images: String, @Field("xuid") xuid: String,
                @Field("money") money: String, @Field("system") system: Int,
                @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 实名认证 */
    @GET
    fun safety(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<Safety>>

    /* 礼包 */
    @GET
    fun gift(@Url url: String, @Query("p") p: Int,
             @Query("keyword") keyword: String,
             @Query("member_id") member: String = RequestParams.member()): Call<Codes<GiftList>>

    /* 领取礼包 */
    @GET
    fun getGift(@Url url: String, @Query("uid") uid: String, @Query("id") gid: String, @Query("t") time: Long, @Query("sign") sign: String,
                @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>

    /* 礼包码 */
    @GET
    fun myGift(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Gift>>

    /* 我的小号 */
    @GET
    fun small(@Url url: String, @Query("uid") uid: String, @Query("t") time: Long, @Query("sign") sign: String, @Query("member_id") member: String = RequestParams.member()): Call<Codes<Small>>

    @GET
    fun getMainNews(@Url url: String, @Query("classid") classid: String?,
                    @Query("p") p: Int?,
                    @Query("t") t: String = initAppSalt(),
                    @Query("sign") sign: String = signParams(RequestParams.uid()),
                    @Query("type") type: Int = 0, @Query("member_id") member_id: String = RequestParams.member(),
                    @Query("uid") uid: String = RequestParams.uid()): Call<Codes<MainNews>>

    /* 设备匹配的推广码 */
    @GET
    fun channelCode(@Url url: String, @Query("device") device: String, @Query("member_id") member: String = RequestParams.member()): Call<Code<String>>
}
