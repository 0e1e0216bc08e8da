/*
 * Checks that ApiUrlBuilder.buildUrl turns an ApiInfo into a URL made of a fixed base, the group's
 * path and the method's name, with a "_crypto" suffix on every method checked here except the
 * public-key request. The helper api builds an ApiInfo for one group type and sets the single
 * method field that matches it, and url passes that object through the builder. The tests then
 * compare exact strings for one method per group, or count the distinct URLs produced by every
 * method of every group.
 */
package norraren.app.futurepia.messenger.network;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import norraren.app.futurepia.messenger.api.chatroom.code.ChatRoomApiCode;
import norraren.app.futurepia.messenger.api.method.ApiMethod;
import norraren.app.futurepia.messenger.cache.request.SearchApi;
import norraren.app.futurepia.messenger.chat.parser.operation.ApiOperation;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.fork.api.ForkApi;
import norraren.app.futurepia.messenger.game.api.FeedListApi;
import norraren.app.futurepia.messenger.game.api2.GameApi;
import norraren.app.futurepia.messenger.network.info.type.ApiInfoType;
import norraren.app.futurepia.messenger.notification.NotificationApi;
import norraren.app.futurepia.messenger.request.ad.api.AdApiMethod;
import norraren.app.futurepia.messenger.useraddress.api.UserAddressApi;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlBuilderTest {

	/**
	 * Casts the method to the enum that the type's setter expects, so pairing a type with a method
	 * from another group throws ClassCastException before any URL is built; a type missing from
	 * the switch would leave the ApiInfo with no method set.
	 */
	private static ApiInfo api(ApiInfo.ApiType type, Enum<?> method) {
		ApiInfo info = new ApiInfo(type);
		switch (type) {
			case USER_API: info.setUserApi((ApiMethod) method); break;
			case FEED_API: info.setFeedApi((FeedApi) method); break;
			case FEED_LIST_API: info.setFeedListApi((FeedListApi) method); break;
			case CHAT_ROOM_API: info.setApiCode((ChatRoomApiCode) method); break;
			case CHAT_API: info.setChatApi((ApiOperation) method); break;
			case SEARCH_API: info.setSearchApi((SearchApi) method); break;
			case INFO_API: info.setInfoApi((ApiInfoType) method); break;
			case USERADDRESS_API: info.setUserAddressApi((UserAddressApi) method); break;
			case NOTIFICATION_API: info.setNotificationApi((NotificationApi) method); break;
			case WALLET_API: info.setWalletApi((norraren.app.futurepia.messenger.network.wallet.api.ApiMethod) method); break;
			case PARK_API: info.setParkApi((ForkApi) method); break;
			case GAME_API: info.setGameApi((GameApi) method); break;
			case AD_API: info.setAdApi((AdApiMethod) method); break;
		}
		return info;
	}

	private static String url(ApiInfo.ApiType type, Enum<?> method) {
		return ApiUrlBuilder.buildUrl(api(type, method)).toString();
	}

	/** The last method of each group names the last entry of its table, so no table is out of step with its enum. */
	@Test
	public void eachGroupsUrlNamesItsPathAndMethodWithTheCryptoSuffix() {
		// Every expected URL starts with this base, so a change to the builder's host or path
		// prefix fails each assertion below at once.
		String base = "https://messenger-api.example/api/";
		// Example: USER_API with API_LOGIN_PROCESS gives base + "user/" + "login_process" +
		// "_crypto".
		assertEquals(base + "user/login_process_crypto", url(ApiInfo.ApiType.USER_API, ApiMethod.API_LOGIN_PROCESS));
		assertEquals(base + "user/user_auth_check_crypto", url(ApiInfo.ApiType.USER_API, ApiMethod.API_USER_AUTH_CHECK));
		assertEquals(base + "feed/modify_feed_mine_address_crypto", url(ApiInfo.ApiType.FEED_API, FeedApi.API_FEED_MODIFY_FEED_MINE_ADDRESS));
		// The feed-list group has a two-segment path, "feed/list/", unlike the single segment of
		// FEED_API.
		assertEquals(base + "feed/list/get_recommend_feed_crypto", url(ApiInfo.ApiType.FEED_LIST_API, FeedListApi.API_FEED_LIST_GET_RECOMMEND_FEED));
		assertEquals(base + "chatroom/update_use_refeed_crypto", url(ApiInfo.ApiType.CHAT_ROOM_API, ChatRoomApiCode.API_UPDATE_USE_REFEED));
		assertEquals(base + "chat/set_hidden_message_crypto", url(ApiInfo.ApiType.CHAT_API, ApiOperation.API_SET_HIDDEN_MESSAGE));
		assertEquals(base + "search/total_hashtag_search_crypto", url(ApiInfo.ApiType.SEARCH_API, SearchApi.API_TOTAL_HASHTAG_SEARCH));
		assertEquals(base + "info/get_exhibit_category_crypto", url(ApiInfo.ApiType.INFO_API, ApiInfoType.API_INFO_GET_EXHIBIT_CATEGORY));
		assertEquals(base + "useraddress/user_address_update_crypto", url(ApiInfo.ApiType.USERADDRESS_API, UserAddressApi.API_USER_ADDRESS_UPDATE));
		assertEquals(base + "notification/set_fcm_info_crypto", url(ApiInfo.ApiType.NOTIFICATION_API, NotificationApi.API_SET_FCM_INFO));
		assertEquals(base + "wallet/get_exchange_coin_list_crypto", url(ApiInfo.ApiType.WALLET_API,
				norraren.app.futurepia.messenger.network.wallet.api.ApiMethod.API_GET_EXCHANGE_COIN_LIST));
		// The PARK_API group's path is "park/" while its methods come from the ForkApi enum.
		assertEquals(base + "park/register_fork_reply_up_crypto", url(ApiInfo.ApiType.PARK_API, ForkApi.API_REGISTER_FORK_REPLY_UP));
		assertEquals(base + "game/get_game_link_crypto", url(ApiInfo.ApiType.GAME_API, GameApi.API_GET_GAME_LINK));
		assertEquals(base + "ad/register_video_view_crypto", url(ApiInfo.ApiType.AD_API, AdApiMethod.API_REGISTER_VIDEO_VIEW));
	}

	@Test
	public void thePublicKeyIsAskedForWithoutTheCryptoSuffix() {
		// The one expected URL here without the "_crypto" suffix, so the builder must treat this
		// method differently from the rest of INFO_API.
		assertEquals("https://messenger-api.example/api/info/get_public_key",
				url(ApiInfo.ApiType.INFO_API, ApiInfoType.API_INFO_GET_PUBLIC_KEY));
	}

	/** A method without a name of its own would throw or reach another method's endpoint. */
	@Test
	public void everyMethodOfEveryGroupHasAUrlOfItsOwn() {
		// Each row pairs a group type with all constants of its enum, which is why the cast at
		// group[1] below works.
		Object[][] groups = {
				{ApiInfo.ApiType.USER_API, ApiMethod.values()},
				{ApiInfo.ApiType.FEED_API, FeedApi.values()},
				{ApiInfo.ApiType.FEED_LIST_API, FeedListApi.values()},
				{ApiInfo.ApiType.CHAT_ROOM_API, ChatRoomApiCode.values()},
				{ApiInfo.ApiType.CHAT_API, ApiOperation.values()},
				{ApiInfo.ApiType.SEARCH_API, SearchApi.values()},
				{ApiInfo.ApiType.INFO_API, ApiInfoType.values()},
				{ApiInfo.ApiType.USERADDRESS_API, UserAddressApi.values()},
				{ApiInfo.ApiType.NOTIFICATION_API, NotificationApi.values()},
				{ApiInfo.ApiType.WALLET_API, norraren.app.futurepia.messenger.network.wallet.api.ApiMethod.values()},
				{ApiInfo.ApiType.PARK_API, ForkApi.values()},
				{ApiInfo.ApiType.GAME_API, GameApi.values()},
				{ApiInfo.ApiType.AD_API, AdApiMethod.values()},
		};
		// Adding an ApiType without adding a row here fails this check, so no group is silently
		// left untested.
		assertEquals(ApiInfo.ApiType.values().length, groups.length);
		for (Object[] group : groups) {
			Enum<?>[] methods = (Enum<?>[]) group[1];
			// The set collapses duplicates: if two of ten methods map to the same URL, the set
			// holds 9 and the assertion below fails.
			Set<String> urls = new HashSet<>();
			for (Enum<?> method : methods) {
				// A method with no URL entry would make buildUrl throw here, which also fails the
				// test.
				urls.add(url((ApiInfo.ApiType) group[0], method));
			}
			// The group's name is the failure message, so a mismatch points at the group whose
			// URLs collide.
			assertEquals(group[0].toString(), methods.length, urls.size());
		}
	}
}
