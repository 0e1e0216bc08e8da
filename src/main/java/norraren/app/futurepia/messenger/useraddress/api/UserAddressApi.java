package norraren.app.futurepia.messenger.useraddress.api;

/**
 * Sub-calls of ApiInfo.ApiType.USERADDRESS_API that UserAddressParser switches on.
 */
public enum UserAddressApi {

    API_RECOMMEND_FRIEND,       // 추천친구 가져오기
    API_REGISTER_FRIEND,        // 추천친구 추가
    API_USER_ADDRESS_INFO,      // 유저주소록 정보
    API_USER_ADDRESS_INIT,      // 유저주소록 초기화
    API_USER_ADDRESS_UPDATE,    // 유저주소록 업데이트
}
