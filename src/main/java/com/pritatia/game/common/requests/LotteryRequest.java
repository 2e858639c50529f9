/*
 * Runs one HTTP call to the lottery server off the calling thread and hands the parsed result back
 * on the thread that built the request. A subclass supplies the parser through createParser, and
 * path and values are filled in before send is called. send uses a static map keyed by path to
 * refuse a second singleTask call while one is still in flight, then starts a new thread running
 * run. run builds the URL and body in setupHttpParam, which can encrypt the body, executes the
 * call through HttpEngine and parses the stream into response, mapping each failure to a negative
 * result code. It then posts a message that brings handleMessage and onPostExecute back to the
 * handler thread, where the in-flight mark is cleared, an alert may be shown and the observer is
 * told.
 */
package com.pritatia.game.common.requests;

import android.os.Handler;
import android.os.Message;

import com.common.lib.R;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.network.HttpEngine;
import com.pritatia.game.common.network.LotteryHttpRequest;
import com.pritatia.game.common.network.NetworkErrorException;
import com.pritatia.game.common.network.NetworkTimeoutException;
import com.pritatia.game.common.network.ServerErrorException;
import com.pritatia.game.common.parsers.LotteryResponseParser;
import com.pritatia.game.common.responses.LotteryResponse;
import com.pritatia.game.common.security.Security;
import com.pritatia.game.common.types.Constants;
import com.pritatia.game.common.util.AlertMessage;
import com.pritatia.game.common.util.LogSD;
import com.pritatia.game.common.util.ProgressService;
import com.pritatia.game.common.util.Tools;
import com.pritatia.game.common.util.UrlBuilder;
import com.pritatia.game.common.util.base64.Base64;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 抽象请求类
 */
public abstract class LotteryRequest implements Runnable, Handler.Callback {
    public static final String TAG = LotteryRequest.class.getName();

    protected static final String GET_JIAJIANG_PROMPT = "showStartAnimation.html";
    protected static final String GET_LUCK_COUPON = "luckyCoupon_take.html";


    protected static final String HTTP = "http://";
    protected static final String HTTPS = "https://";
 
    public static final String PARAM_GATESIGN = "gateSign";
    public static final String PARAM_GATESOURCE = "gateSource";
    public static final String PARAM_RETURN_KEY = "returnKey";

    /**
     * PARAM_AMOUNT, PARAM_RECHARAGE_MONEY and PARAM_CHARGE all hold the key chargeAmount. values
     * is a HashMap keyed by name, so putting values under more than one of these constants leaves
     * only the last one written.
     */
    protected static final String PARAM_AMOUNT = "chargeAmount";
    protected static final String PARAM_ADDRESS = "address";
    protected static final String PARAM_BEGIN_DAYS = "beginDays";
    protected static final String PARAM_BET_COUNT = "betCount";
    protected static final String PARAM_BET_NUM = "onlyReturnCount";
    protected static final String PARAM_BASE_TIMES_TAMP = "baseTimestamp";
    protected static final String PARAM_API_VER = "apiVer";
    protected static final String PARAM_API_LEVEL = "apiLevel";
    protected static final String PARAM_CHANNEL = "channel";
    protected static final String PARAM_CODE = "code";
    protected static final String PARAM_CONTENT = "content";
    protected static final String PARAM_COUNT = "count";
    protected static final String PARAM_CREATER = "creater";
    protected static final String PARAM_CURPERIOD = "currentPeriod";
    protected static final String PARAM_DEVICE_ID = "deviceId";
    protected static final String PARAM_DEVICE_TOKEN = "deviceToken";
    protected static final String PARAM_DEVICE_TYPE = "deviceType";
    protected static final String PARAM_ACTION = "action";
    protected static final String PARAM_END_DAYS = "endDays";
    protected static final String PARAM_GAMEEN = "gameEn";
    /**
     * PARAM_GAMEENS and PARAM_GAME_ENS are the same key, as are PARAM_ORDERTYPE and
     * PARAM_ORDER_TYPE, so each pair writes to the same entry in values.
     */
    protected static final String PARAM_GAMEENS = "gameEns";
    protected static final String PARAM_GAME_ENS = "gameEns";
    protected static final String PARAM_IS_RQSPF = "isRqSpf";
    protected static final String PARAM_IS_AWARD = "isAward";
    protected static final String PARAM_LEAGUENAME = "leagueId";
    protected static final String PARAM_LOTTERY_ORDERID = "lotteryOrderId";
    protected static final String PARAM_LOTTERY_ORDERIDS = "lotteryOrderIds";
    protected static final String PARAM_MANID = "identityNo";
    protected static final String PARAM_MATCH_ID = "matchId";
    protected static final String PARAM_MATCH_IDS = "matchIds";
    protected static final String PARAM_MESSAGE = "message";
    protected static final String PARAM_METHOD = "method";
    protected static final String PARAM_MOBILE = "mobile";
    protected static final String PARAM_MSG_ID = "MsgId";
    protected static final String PARAM_NICK = "nickName";
    protected static final String PARAM_OPCODE = "opcode";
    protected static final String PARAM_OPTIMIZE = "prizeOptimization";
    protected static final String PARAM_ORDERTYPE = "orderType";
    protected static final String PARAM_ORDER_TYPE = "orderType";
    protected static final String PARAM_PAGENO = "pageNo";
    protected static final String PARAM_PAGENUM = "pageNum";
    protected static final String PARAM_PAGE_NUMBER = "pageNumber";
    protected static final String PARAM_PARAMS = "params";
    protected static final String PARAM_PAYPSW = "payPassword";
    protected static final String PARAM_PERIOD = "period";
    protected static final String PARAM_PLAY_TYPE = "playType";
    protected static final String PARAM_PPC = "ppc";
    protected static final String PARAM_PRODUCT = "product";
    protected static final String PARAM_PRODUCT_ID = "productId";
    protected static final String PARAM_PROMOTER = "promoter";
    protected static final String PARAM_PSW = "password";
    protected static final String PARAM_PUSH_TYPE = "pushType";
    protected static final String PARAM_REALNAME = "name";
    protected static final String PARAM_RECHARAGE_MONEY = "chargeAmount";
    protected static final String PARAM_REPAYPSW = "rePayPassword";
    protected static final String PARAM_SERVER_ACTION = "serverAction";
    protected static final String PARAM_SMS_CODE = "smsCode";
    protected static final String PARAM_SNPAGENUM = "snPageNum";
    protected static final String PARAM_SORTBY = "sortBy";
    protected static final String PARAM_SUBCLASS = "subClass";
    protected static final String PARAM_TOTAL_MONEY = "totalMoney";
    protected static final String PARAM_TXTTYPE = "txtType";
    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_USERNAME = "userName";
    protected static final String PARAM_SUB_MOBILETYPE = "subMobileType";

    protected static final String PARAM_ACCOUNT_ID = "accountId";
    protected static final String PARAM_USER_TOKEN = "userToken";
    protected static final String PARAM_COORDINATE = "coordinate";
    protected static final String PARAM_CONTACTINFO = "contactInfo";
    protected static final String PARAM_PAY_TYPE = "payType";

    protected static final String PARAM_ACCOUNTTOKEN = "accountToken";
    protected static final String PARAM_ACTIVATE = "activate";
    protected static final String PARAM_ACTIVATEMOBILEACCOUNT = "activateMobileAccount";
    protected static final String PARAM_ACTIVITYID = "activityId";
    protected static final String PARAM_ACTIVITY_TYPE = "activityType";
    protected static final String PARAM_AUTO_FOLLOW_ORDERID = "autoFollowOrderId";
    protected static final String PARAM_CHANGE_MATCH_IDS = "changeMatchIds";
    protected static final String PARAM_CHARGE = "chargeAmount";
    protected static final String PARAM_COMPARE_ID = "compareId";
    protected static final String PARAM_CONFIRM = "confirm";
    protected static final String PARAM_COUPONLEVEL = "couponLevel";
    protected static final String PARAM_EVENT_TIME = "eventTime";
    protected static final String PARAM_FOLLOWID = "followId";
    protected static final String PARAM_FOLLOW_ORDERID = "followOrderId";
    protected static final String PARAM_HISTORY = "history";
    protected static final String PARAM_HISTORY_TYPE = "historyType";
    protected static final String PARAM_IFCURRENT = "ifCurrent";
    protected static final String PARAM_IF_BOOKED = "ifBooked";
    protected static final String PARAM_IF_NOT_OPEN = "ifNotOpen";
    protected static final String PARAM_IF_ON_NOTICE = "ifonNotice";
    protected static final String PARAM_IF_ON_WIN_AWARD = "ifonWinAward";
    protected static final String PARAM_IF_PAY = "ifPay";
    protected static final String PARAM_IF_PROCESS = "ifProcess";
    protected static final String PARAM_IF_SHOW_ALL = "ifShowAll";
    protected static final String PARAM_IF_SHOW_STOP = "ifShowStop";
    protected static final String PARAM_IF_WIN = "ifWin";
    protected static final String PARAM_IMAGE_CONTENT_TYPE = "imageContentType";
    protected static final String PARAM_IMAGE_NAME = "imageFilename";
    protected static final String PARAM_LOTTERY_ORDER_ID = "lotteryOrderId";
    protected static final String PARAM_LOTTERY_STAKEID = "lottStakeId";
    protected static final String PARAM_LUCKY = "lucky";
    protected static final String PARAM_MASTER_ACCOUNT = "masterAccount";
    protected static final String PARAM_MATCH_EVENT = "event";
    protected static final String PARAM_MATCH_HOST_ID = "hostId";
    protected static final String PARAM_MATCH_HOST_NAME = "hostName";
    protected static final String PARAM_MATCH_TIME = "matchTime";
    protected static final String PARAM_MATCH_VISIT_ID = "visitId";
    protected static final String PARAM_MATCH_VISIT_NAME = "visitName";
    protected static final String PARAM_MESSAGE_ID = "msgId";
    protected static final String PARAM_MOBILETYPE = "mobileType";
    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_NOTICETYPE = "noticeType";
    protected static final String PARAM_OPERATION = "operation";
    protected static final String PARAM_ORDERBY = "orderBy";
    protected static final String PARAM_ORDERID = "orderId";
    protected static final String PARAM_ORDER_FOLLOWBUY = "followbuyOrder";
    protected static final String PARAM_ORDER_GROUPBUY = "groupOrder";
    protected static final String PARAM_ORDER_ORDINARAY = "ordinaryOrder";
    protected static final String PARAM_OTP = "otp";
    protected static final String PARAM_PAGE_SIZE = "pageSize";
    protected static final String PARAM_PAY_RESULT = "payResult";
    protected static final String PARAM_PRIZE_STATUS = "prizeStatus";
    protected static final String PARAM_RED_ENV_AMOUNT = "redEnvAmount";
    protected static final String PARAM_SELECTED_DATE = "selectedDate";
    protected static final String PARAM_SERVER = "server";
    protected static final String PARAM_SESSIONID = "sessionId";
    protected static final String PARAM_SID = "sid";
    protected static final String PARAM_STATUS = "status";
    protected static final String PARAM_TEAM_ID = "teamIds";
    protected static final String PARAM_TITLE = "title";
    protected static final String PARAM_URSAPPID = "ursAppId";
    protected static final String PARAM_URS_ACCOUNT_ID = "ursAccountId";
    protected static final String PARAM_USER_ID = "userId";
    protected static final String PARAM_VER = "ver";

    /**
     * Once one of these relative page names is held in path, setupHttpParam joins it to url
     * through UrlBuilder. send also uses that same string as the key for duplicate detection.
     */
    protected static final String LOGIN_BY_TOKEN = "gameLogin.html";
    protected static final String REGISTER_PAGE = "user_reg.html";
    protected static final String REG_URS_PAGE = "user_regUrs.html";
    protected static final String USER_INFO_PAGE = "user_info.html";
    protected static final String LOTTERY_AWRAD_INFO = "award_home.html";
    protected static final String LOTTERY_AWRAD_INFO_JC = "award_awardInfoNew.html";
    protected static final String NEWS_LIST = "ziXun_list.html";
    protected static final String NEWS_PAGE = "ziXun_detail.html";
    protected static final String NOTICE_PAGE = "notice_getAllById.html";
    protected static final String POLL_PAGE = "service/pollNotice.do";
    protected static final String USER_AMOUNT_WITH_HB_PAGE = "user_amountWithRedEnv.html";

    protected static final String SHARE_ORDER_DETAIL = "shareOrder_detail.html"; //晒单详情
    protected static final String GET_NEW_ACTIVITYS = "lottery_newActivity.html"; //获取新玩法列表
    protected static final String UPDATE_USER_INFO_PAGE = "user_partModify.html";
    protected static final String QUERY_AWARD_BY_COND = "queryAwardByCond.html";//根据搜索条件查询开奖
    protected static final String NORMAL_PAY_PAGE = "pay.html";
    protected static final String MICRO_PAY_PAGE = "microPay.html";
    protected static final String RED_ENV_LIST_PAGE = "hongbao.html";
    protected static final String AD_INFO_PAGE = "getAdInfos.html";
    protected static final String COUPON_LIST_PAGE = "coupon_viewAll.html";
    protected static final String CREDIT_LIST_PAGE = "coupon_viewAllCredit.html";
    protected static final String PAY_RECHARGE = "pay_recharge.html";
    protected static final String PAY_VERIFY_SIGN = "pay_verifySignForPay.html";
    protected static final String BIND_TEL = "user_phoneBind.html";
    protected static final String AWARD_INFO_JCZQ_ASSEMBLE = "award_jczqAllInfoAssemble.html";
    /**
     * PUSH_SET_AWARD and AWARD_PUSH_MSG_BIND_PAGE are the same string, so requests using either
     * one share one entry in loading and count as the same in-flight singleTask request.
     */
    protected static final String PUSH_SET_AWARD = "openAwardGate.html";
    protected static final String AWARD_PUSH_MSG_BIND_PAGE = "openAwardGate.html";
    protected static final String PUSH_MSG_BIND_PAGE = "pushmsg_bind.html";

    protected static final String GET_STAKE_NUMBER_AT_PAGE = "myorderFromDBView_stakeNumber.html";
    protected static final String GET_CONTINUE_BUY_STAKES = "myorderFromDBView_continueBuy.html";
    protected static final String CANCEL_GROUP_ORDER = "group_cancel.html";
    protected static final String Delete_ORDER = "deleteOrder.html";
    protected static final String MY_ORDER_DETAIL = "myorderFromDBView_detail.html";
    protected static final String GROUP_SCHEME_DETAIL_PAGE = "myorderFromDBView_groupDetail.html";
    protected static final String FOLLOW_DETAIL_PAGE = "followbuy/query_detail.html";
    protected static final String GROUP_QUERY_PAGE = "groupbuy/query_home.html";
    protected static final String MY_ODDER_COUNT_PAGE = "myorder_getAllTypeOrderCount.html";

    protected static final String PARAM_IMAGE = "image";

    /**
     * This is the only message code handleMessage acts on. run posts it after a call finishes, and
     * send posts it when a duplicate is refused, so both outcomes reach onPostExecute the same
     * way.
     */
    protected static final int MESSAGE_ID_EXECUTE_END = 1;

    protected static final String MY_ORDER_FROM_DB = "myorderFromDBView.html";
    protected static final String GET_WORLDCUP_INFORMATION_PICTURE = "worldcup_focusPics.html";
    protected static final String GET_WORLDCUP_ATTENTION_TEAM = "worldcup_teams.html";
    protected static final String GET_WORLDCUP_ATTENTION_MYFOCUS = "worldcup_myFocus.html";
    protected static final String GET_WORLDCUP_FOCUS_MATCH = "worldcup_focusMatch.html";
    protected static final String GET_WORLDCUP_MATCH_SCHEDULE = "worldcup_match.html";
    protected static final String GET_WORLDCUP_RANK = "worldcup_rank.html";
    protected static final String GET_WORLDCUP_AWARD_USER = "worldcup_jczqLatestWinners.html";
    protected static final String GET_WORLDCUP_LIVE_MATCH = "worldcup_matchLive.html";
    protected static final String GET_WORLDCUP_ATTENTION_UPDATE_MYFOCUS = "worldcup_updateMyFocus.html";
    protected static final String GET_WORLDCUP_ACTIVITY = "worldcup_activity.html";


    //竞技场
    protected static final String GET_ARENA_MATCH_ODDS = "interface/matchOddsInfo.html";
    protected static final String GET_MATCH_ODDS_COMPANY = "interface/matchCompany.html";
    protected static final String GET_SAME_ODDS = "interface/tongpei.html";
    protected static final String ARENA_SCORE_BOARD_PATH = "league_matchRank.html";
    protected static final String ARENA_SCORE_AGENDA_PATH = "league_matchAgenda.html";
    protected static final String ARENA_LIVE = "jjc_live.html";
    protected static final String ARENA_BASKETBALL_LIVE = "live_jclq.html";
    protected static final String GET_JJC_RECOMMEND_MATCH = "jjc_recommendMatch.html";
    protected static final String GET_JJC_JCZQ_RECOMMEND_MATCH = "jjcNew_recommendMatch_jczq.html";
    protected static final String GET_JJC_JCLQ_RECOMMEND_MATCH = "jjcNew_recommendMatch_jclq.html";

    protected static final String GET_LIVE_SCORE_MATCHES_ID = "biFen_info_getAutoAttentionMatches.html";
    protected static final String UPDATE_BIFEN_USER_ATTENTIONMATCHES = "biFen_info_updateUserAttentionMatches.html";
    protected static final String UPDATE_BIFEN_USER_ATTENTIONMATCHES_NEW = "biFen_info_updateUserAttentionMatches_New.html";
    protected static final String UPDATE_BASKETBALL_USER_ATTENTIONMATCHES_NEW = "jclq_biFen_info_updateUserAttentionMatches.html";
    protected static final String GET_BIFEN_USER_ATTENTIONMATCHES = "biFen_info_queryUserAttentionMatches.html";
    protected static final String GET_BASKETBALL_USER_ATTENTIONMATCHES = "jclq_biFen_info_queryUserAttentionMatches.html";
    protected static final String GET_BIFEN_MATCHES_BY_ID = "biFen_info_queryMatchLiveByIds.html";
    protected static final String GET_BASKETBALL_FAV_MATCHES_BY_ID = "jclq_biFen_info_queryMatchLiveByIds.html";
    protected static final String MATCHES_BY_IDS = "biFen_info_getMatchByIds.html";    //根据赛事ID获取比分直播赛事信息
    protected static final String LIVE_SCORE_DETAIL_NEW = "biFen_matchDetail.html";
    protected static final String LIVE_SCORE_MATCH_ODDS = "biFen_matchDetailOdds.html";
    protected static final String LIVE_SCORE_ODDS_CHANGE = "interface/oddsDetail.html";
    protected static final String LQ_LIVE_SCORE_DETAIL = "jclq_live_matchDetail.html";

    protected static final String CS50_ACTIVITY_INFO = "ac_getActivityInfo.html";
    protected static final String CS50_ORDER = "ac_order.html";
    protected static final String CS50_GET_SMSCODE = "ac_getSMSCode.html";
    protected static final String CS50_VERIFY_SMSCODE = "ac_verifySMSCode.html";
    protected static final String CS50_VERIFY_UPLOADSMS = "ac_checkUplinkSMS.html";

    protected static final String BONUS_OPTIMIZE = "/bonusOpt_detail.html";
    protected static final String LIVE_SCORES_JCZQ = "live_jczq.html";
    protected static final String LIVE_SCORES_DCSPF = "live_dcspf.html";
    protected static final String LIVE_SCORES_SFC = "live_sfc.html";
    protected static final String MAKE_TICKET = "/ticket_detail.html";
    protected static final String GET_ALIPAYORDER = "/alipay_chargeFee.html";
    protected static final String GET_VALIDATESIGN = "/alipay_validateSign.html";
    protected static final String SALE_COUPON_INFO = "luckyCoupon_info.html";

    protected static final String LUCK_INFO_BY_USER = "luckyCoupon_count.html";
    protected static final String COUPON_EXCHANGE_PAGE = "doCoupon_exchange.html";
    protected static final String COUPON_EXCHANGE_UPLOADSMS = "doCoupon_checkUplinkSMS.html";
    protected static final String COUPON_COUPON_CANCEL = "doCoupon_couponCancel.html";
    protected static final String COUPON_USABLE_PAGE = "coupon.html";
    protected static final String COUPON_SELL_LIST = "activity_saleCouponIn.html";// 出售彩金列表
    protected static final String COUPON_ACTIVITY_BUY_INTENT = "activity_saleCouponApiNewUser.html";// 参与活动
    protected static final String COUPON_NEW_ACTIVITY = "activity_saleCouponApiNewUserIn.html";

    protected static final String GET_NUMBER_POOL = "getNumberFromPool.html";
    protected static final String GET_TRENDCHARTS_NUMBERS = "missNumber_trend.html";
    protected static final String PERFORMANCE_DETAIL = "performance_detail.html";

    protected static final String GET_FOLLOW_PERIODS = "getFollowPeriods.html";
    protected static final String PERIOD_PAGE = "period.html";//查询各种彩种期次
    protected static final String JC_PERIOD_NEW = "periodJc_new.html";
    protected static final String CGJ_PERIOD = "period_champion.html";
    protected static final String CGJ_MATCH_INFO = "queryJc_jcgj.html";

    //竟彩足球
    protected static final String MATCHES_INFO_JCZQ_ASSEMBLE = "queryJc_matchArrayAssemble.html";//查询足彩所有比赛
    protected static final String SFC_MATCHES = "football_showSfc.html";//查询任九比赛
    protected static final String MATCHES_INFO_SHENG_FU_GUO_GUAN = "football_showDcsfgg.html";//查询单场比赛
    protected static final String MATCHES_INFO_BJDC = "football_showDcspf.html";//查询北京单场比赛
    protected static final String MATCHES_INFO_BJDC_NEW = "football_queryDc.html";//查询北京单场比赛 多玩法比赛
    protected static final String MATCHES_INFO_LQ_SF = "basketball_lq.html";//查询竞彩蓝球比赛

    protected static final String GAME_SUMMARY_LIST = "dynamicConfigGame_newVer.html";//查询游戏简介
    protected static final String GAME_TICKET_DETAIL_INFO = "digitalticket_detail.html";
    protected static final String GAME_NUMPICKING_INFO = "digitalticket_stakeNumberDetail.html";
    protected static final String LOTTERY_RESULTS_PAGE = "award_update.html";
    protected static final String NEWS_SUMMARY = "ziXun_index.html";
    protected static final String NEW_USER_AIDE_NEW = "newUserGuide_newVer.html";
    protected static final String VERSION_PAGE = "clientInfo.html";

    protected static final String GET_WX_ACCESS_TOKEN = "sns/oauth2/access_token";
    protected static final String GET_WX_USERINFO = "sns/userinfo";
    protected static final String EPAY_LOGIN_PAGE = "service/login";
    protected static final String EPAY_ACTIVATE = "servlet/controller";
    protected static final String BIND_DEVICE_PAGE = "deviceIdEncrypt.html";

    protected static final String GET_START_LOGO = "getStartLogo.html";
    protected static final String AWARD_LEVEL_DETAILS_PAGE = "awardLevelDetails.html";

    protected static final String GET_LIVE_SCORE_EVENT = "biFen_queryNewEvents.html";

    protected static final String GET_LUCK_COUPON_NEW = "luckyCoupon_takeNew.html";

    protected static final String PLAY_GROUND_INFO = "playground_info.html";

    protected static final String GET_COMBINENUMBER = "/analysis/rank/getRankListForApi.html";
    protected static final String GET_X3D_EXTRA = "get3DExtra.html";
    protected static final String GET_MISSNUMBER = "missNumber.html";
    protected static final String GET_AWARD_INFO = "getAwardInfo.html";//获取开奖 奖池 今日注数
    protected static final String GET_DYNAMIC_BONUS = "getSingleBonus.html";//获取奖池滚动信息
    protected static final String GET_DISCOVER_CONFIGURE = "lottery_newActivity_itemList.html";// 发现页列表
    /**
     * This is an absolute https base, unlike the page names above, which become full URLs only
     * when joined to url.
     */
    protected static final String URL_WEIXIN_API = "https://api.weixin.qq.com";
    protected static final String GET_URGENT_ROUTE = "urgentRoute.html";

    /**
     * When true and the form body is not null, setupHttpParam replaces the body with the encrypted
     * data and stamp parameters.
     */
    protected boolean isSecure;

    /**
     * Starts as httpLotteryUrl and is the base UrlBuilder joins path onto. httpsLotteryUrl is kept
     * alongside it so url can be switched to the https base.
     */
    protected String url;

    /**
     * Recreated in run on the worker thread, and on the caller's thread when send refuses a
     * duplicate. onPostExecute never reads the parser.
     */
    protected LotteryResponseParser parser;

    /**
     * Written by run on the worker thread and read by handleMessage on the handler thread. The
     * message is posted only after the last write, so the handler sees the final value.
     */
    protected LotteryResponse response;

    /**
     * Besides naming the page, path is the key into loading. A null path is kept as a key like any
     * other, since loading is a HashMap.
     */
    protected String path;

    /**
     * Cipher name passed to Security.encrypt together with the key built from Constants.ecodeStr
     * and requestToken.
     */
    private String algorithm = "DESede";

    /**
     * Only when true does send refuse to start while loading still holds an entry for path.
     * Without it, a new send overwrites the mark with 1 and always starts a thread.
     */
    protected boolean singleTask;

    protected int requestId = -1;

    protected String encode = "utf-8";

    /**
     * Shared by every request instance. An entry means a request for that path has not finished.
     * For refused singleTask calls the value counts how often the path was asked for again. The
     * map has no locking; send and cancel touch it on the caller's thread, and onPostExecute on
     * the handler thread.
     */
    private static HashMap<String, Integer> loading = new HashMap<String, Integer>();

    protected LotteryRequestObserver observer;

    /**
     * Parameters read by setupHttpParam. Because this is a HashMap, the order in which they reach
     * UrlBuilder is not fixed.
     */
    protected HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Filled by createToken on the first secure setupHttpParam when nothing was preset. The same
     * instance then reuses it on every later send, both as key material and as the plain stamp
     * parameter.
     */
    protected String requestToken;

    protected String httpLotteryUrl;

    protected String httpsLotteryUrl;

    /**
     * Built in the constructor, so replies arrive on the constructing thread's Looper. Android
     * throws when new Handler is called on a thread that has no Looper, so requests must be
     * created on a Looper thread such as the main thread.
     */
    protected Handler messageHandler;

    /**
     * When false, onPostExecute skips the alert but still calls the observer.
     */
    protected boolean showingResultMessage = true;

    /**
     * 设置超时时间
     * */
    protected int timeoutMS = -1;

    /**
     * When true, setupHttpParam appends mobileType, ver and channel from LTRepository to the URL
     * text before appendGetUrl sees it.
     */
    protected boolean appendVersionHeader = true;

    public LotteryRequest() {
        // The base is read from the app config only once, here. A later config change does not
        // affect a request that already exists, since httpLotteryUrl, httpsLotteryUrl and url are
        // all fixed at construction.
        String urlBase = AppContext.getInstance().getAppConfig().getURLBase();
        httpLotteryUrl = HTTP + urlBase;
        httpsLotteryUrl = HTTPS + urlBase;
        this.url = httpLotteryUrl;
        messageHandler = new Handler(this);
    }

    /**
     * Presetting the token makes setupHttpParam skip createToken, so the caller controls the key
     * and the stamp that go with an encrypted body.
     */
    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Runs on messageHandler's thread. Returning false for any other what value lets the Handler
     * go on with its own handling of that message.
     */
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MESSAGE_ID_EXECUTE_END:
                onPostExecute(response);
                return true;
        }
        return false;
    }

    /**
     * Must be called after path, values and the observer are set. For example, a singleTask
     * request whose path already maps to 1 stores 2 and reports -1003 without any network call. A
     * path not in the map gets 1 and a worker thread.
     */
    protected void send() {
        Integer times = loading.get(path);
        if (singleTask && times != null) {
            times++;
            // The counter goes back to 1 once it passes 10, so a path that keeps being refused
            // while its first call hangs stores small values only.
            if (times > 10) {
                times = 1;

                Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
                StackTraceElement[] elements = map.get(Thread.currentThread());

                if (elements != null) {
                    StringBuffer sb = new StringBuffer();
                    for (StackTraceElement stackTraceElement : elements) {
                        if (stackTraceElement != null) {
                            sb.append(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName());
                            sb.append('\n');
                        }
                    }
                }
            }

            loading.put(path, times);

            // The refused call still gets a response: the parser's empty response is marked -1003
            // and posted through the handler. The observer is therefore called later from the
            // message loop, never from inside send.
            parser = createParser();
            response = parser.createResponse();
            response.setResult(-1003);
            response.setResultDesc("上次请求未返回，放弃本次请求");
            messageHandler.sendEmptyMessage(MESSAGE_ID_EXECUTE_END);
            return;
        }

        // The mark is set before the thread starts, so a second singleTask send on the same path
        // is refused even if run has not begun yet.
        loading.put(path, 1);
        onPreExecute();

        // Every accepted send starts its own plain thread; there is no pool, and nothing waits for
        // or joins it.
        new Thread(this).start();

    }

    public boolean isShowingResultMessage() {
        return showingResultMessage;
    }

    public void setShowingResultMessage(boolean showingResultMessage) {
        this.showingResultMessage = showingResultMessage;
    }

    /**
     * With the observer cleared, onPostExecute skips both the alert and the callback for the call
     * already running. Removing the mark lets a new send on the same path start right away.
     */
    public final void cancel() {
        this.observer = null;
        loading.remove(path);
    }

    /**
     * Called once per run and once per refused send, on different threads. The parser's
     * createResponse must give a response that can take a result code before any data has been
     * read.
     */
    protected abstract LotteryResponseParser createParser();

    public final void setObserver(LotteryRequestObserver observer) {
        this.observer = observer;
    }

    /**
     * Runs on the worker thread from run. The text returned by getFullUrl gets
     * "?mobileType=…&ver=…&channel=…&" appended and is then passed through appendGetUrl. The body
     * comes from the same builder's values in the encoding set by encode.
     */
    protected void setupHttpParam(LotteryHttpRequest req) {
        UrlBuilder builder = new UrlBuilder(url, path);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            builder.addParam(entry.getKey(), entry.getValue());
        }
        String fullurl = builder.getFullUrl();
        if (appendVersionHeader) {
            fullurl = appendGetUrl(fullurl + "?mobileType="
                    + LTRepository.getMobileType() + "&ver=" + LTRepository.getVersion()
                    + "&channel=" + LTRepository.getChannel() + "&");
        }
        req.setUrl(fullurl);
        byte[] buffer = builder.getData(encode);

        // A null body is sent as null without encryption, even when isSecure is true.
        if (isSecure && buffer != null) {
            if (requestToken == null) {
                requestToken = createToken();
            }

            // The key comes from Constants.ecodeStr and requestToken, and the same token goes out
            // in clear as stamp next to the Base64 ciphertext under data.
            byte[] croptBytes = Security.encrypt(buffer,
                    Security.genCroptyKey(Constants.ecodeStr, requestToken),
                    algorithm);
            String requestMessage = Base64.encodeBase64String(croptBytes);

            UrlBuilder secureBuilder = new UrlBuilder(fullurl, path);
            secureBuilder.addParam("data", requestMessage);
            secureBuilder.addParam("stamp", requestToken);

            // The secure body is built with the no-argument getData, not with encode. Only the
            // data and stamp pairs are sent; the plain values go only inside the ciphertext.
            buffer = secureBuilder.getData();
        }
        req.setData(buffer);
        req.setEncode(encode);


    }

    /**
     * Hook that receives the URL with the version parameters and the trailing "&" already added.
     * Overrides can append more query text; the base version returns it unchanged.
     */
    protected String appendGetUrl(String url1) {
        return url1;
    }

    /**
     * Builds a string of decimal digits whose length is nextInt(10) + 9, so from 9 to 18. For
     * example, a first draw of 3 gives 12 digits, each 0 to 9. A leading zero is possible because
     * digits are appended as characters.
     */
    public String createToken() {
        Random random = new Random();
        int length = random.nextInt(10) + 9;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }

        return sb.toString();
    }

    /**
     * Worker-thread body started by send. It always ends by posting MESSAGE_ID_EXECUTE_END,
     * whether the call succeeded, failed or threw. Result codes: -1000 for no stream or a
     * connectivity failure, -1002 for a parse failure, a server error or any other exception.
     */
    public void run() {
        LotteryHttpRequest httpReq = new LotteryHttpRequest();
        InputStream stream = null;

        setupHttpParam(httpReq);

        HttpEngine retrieveClient = HttpEngine.create();
        retrieveClient.addHeader("Accept-Encoding", "gzip");
        // Only a timeout above 20000 ms replaces the engine's default. For example, timeoutMS
        // 30000 is applied, while 15000 or the initial -1 leaves HttpEngine's own setting.
        final int minTimeout = 20000;
        if (timeoutMS > minTimeout) {
            retrieveClient.setTimoutMs(timeoutMS);
        }
        // Extra headers are read after setupHttpParam has run on httpReq, so anything set on the
        // request during that step is copied onto the engine.
        Map<String, String> appendHeader = httpReq.getAppendHeader();
        if (appendHeader != null) {
            for (Map.Entry<String, String> entry : appendHeader.entrySet()) {
                retrieveClient.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The response exists before the try block, so every catch branch below has an object to
        // record its code on.
        parser = createParser();
        response = parser.createResponse();

        try {
            stream = retrieveClient.executeHttpRequest(httpReq);
            // A null stream with no exception is treated as an interrupted connection and gets
            // -1000 with the network error text.
            if (stream != null) {
                response = parser.parse(stream);
                // When the parser returns null, a fresh empty response replaces it so
                // onPostExecute never receives null.
                if (response == null) {
                    // Defines that the application parsing was failed.
                    response = parser.createResponse();
                    response.setResult(-1002);
                    response.setResultDesc(
                            AppContext.getInstance().getContext().getString(R.string.unkown_error));
                }
            } else {
                // Defines that the network protocol was interrupted.
                response.setResult(-1000);
                response.setResultDesc(
                        AppContext.getInstance().getContext().getString(R.string.network_error_hint));
            }
        } catch (NetworkTimeoutException e) {
            // Indicates that the request was timeout.
            AppLog.error(LotteryRequest.TAG, "HttpTimeoutException");
            AppLog.error(LotteryRequest.TAG, e.getMessage());
            response.setException(e);
            // -1000 is the code onPostExecute keeps silent, so timeouts and lost connections reach
            // the observer without an alert. Server errors below use -1002 and can show their
            // text.
            response.setResult(-1000);
            response.setResultDesc(
                    AppContext.getInstance().getContext().getString(R.string.network_error_hint));
        } catch (NetworkErrorException e1) {
            // Indicates that the network status was not connected to the
            // internet.
            AppLog.error(LotteryRequest.TAG, "NetworkErrorException");
            AppLog.error(LotteryRequest.TAG, e1.getMessage());
            response.setException(e1);
            response.setResult(-1000);
            response.setResultDesc(
                    AppContext.getInstance().getContext().getString(R.string.network_error_hint));
        } catch (ServerErrorException e2) {
            // Indicates that the server was not available.
            AppLog.error(LotteryRequest.TAG, "ServerErrorException");
            AppLog.error(LotteryRequest.TAG, e2.getMessage());
            response.setException(e2);
            response.setResult(-1002);
            response.setResultDesc(
                    AppContext.getInstance().getContext().getString(R.string.server_error_hint));
        } catch (Exception e3) {
            // Uncaught exception reported.
            AppLog.error(LotteryRequest.TAG, "Unkown Error Exception");
            // Only this branch writes to LogSD as well as AppLog. The exception message is joined
            // into the text and may be null.
            LogSD.getInstance().Log("Unkown Error Exception" + e3.getMessage() + "\n");
            response.setException(e3);
            response.setResult(-1002);
            response.setResultDesc(
                    AppContext.getInstance().getContext().getString(R.string.unkown_error));
        } finally {
            // The stream is closed whether or not parsing succeeded, and an error while closing is
            // only printed, so it cannot replace the result already recorded.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        // Posted after every write to response, so the handler thread reads the final result.
        Message msg = new Message();
        msg.what = MESSAGE_ID_EXECUTE_END;
        messageHandler.sendMessage(msg);
    }

    /**
     * Runs on messageHandler's thread for both finished and refused calls. The progress reset
     * happens even after cancel, while the alert and callback need a live observer.
     */
    protected final void onPostExecute(LotteryResponse result) {
        // 被放弃的重复请求不清除加载标记
        if (result.getResult() != -1003) {
            // A refused duplicate must not clear the mark, because the original request for that
            // path is still running and owns it.
            loading.remove(path);
        }
        // 重置进度
        ProgressService.getInstance().reset();
        // The observer is null after cancel or if none was set. Then the result is dropped after
        // the mark is cleared and progress is reset.
        if (observer != null) {

            // An alert needs a non-empty description without the login-expired phrase,
            // showingResultMessage true, and a code that is neither -1003 nor -1000. A server
            // error at -1002 with text is shown; a network failure at -1000 is not.
            if (!Tools.isEmpty(result.getResultDesc()) && !result.getResultDesc()
                    .contains("登录已失效")
                    && showingResultMessage && result.getResult() != -1003 && result
                    .getResult() != -1000) {
                AlertMessage.show(AppContext.getInstance().getContext(),
                        result.getResultDesc());
            }
            // Called after any alert, with both successful and failed results, so the observer
            // must check the result code itself.
            observer.onLotteryRequestCompleted(result);
        }
    }

    /**
     * Called by send on the caller's thread before the worker thread starts. It only fetches
     * ProgressService's context; reset happens later in onPostExecute.
     */
    protected final void onPreExecute() {
        ProgressService.getInstance().getContext();
    }

}
