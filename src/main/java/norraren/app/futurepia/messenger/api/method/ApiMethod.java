package norraren.app.futurepia.messenger.api.method;

/**
 * Each constant names one messenger server call and carries no value of its own. ordinal() follows
 * declaration order, so inserting or reordering entries changes the ordinal of every later
 * constant.
 */
public enum ApiMethod {

    /**
     * Switches over this enum match by name, so renaming a constant breaks each case label that
     * uses it.
     */
    API_CHECK_ACCOUNT, //아이디 중복체크
    API_CHECK_USER_TEL_BY_ID, //계정과 전화번호로 해당 사용자가 제대로 된 사용자인지 검사
    API_DELETE_FOOT_PRINT, //발자국 삭제
    API_FIND_USER_ID, //아이디 찾기

    API_USER_EMAIL_AUTH, //이메일 인증
    API_GET_BLOCK_USER_LIST, //차단사용자목록 얻기
    API_GET_FOLLOWER_LIST, // 팔로워 목록 얻기
    API_GET_FOOT_PRINT_LIST, //발자국 목록 얻기
    API_GET_HIDDEN_USER_LIST, //숨김사용자목록 얻기
    API_GET_IMAGE_LIST, // 이미지 목록 얻기
    API_GET_INVITE_LINK, //초대링크 얻기
    API_GET_MY_ACCOUNT, //계정정보 얻기
    API_GET_MY_ACCOUNT_BLOCK, //계정이 차단된 사용자인가를 판단
    API_GET_MY_FAVORITE_FRIENDS, //즐겨찾기한 친구들 목록을 얻는다.
    API_GET_MY_FRIENDS, //나의 친구 목록을 얻는다.
    API_GET_PRIVATE_KEYS, //개인키 추출
    API_GET_PROFILE_LINK, // 프로필 링크를 얻는다
    API_GET_RECOMMEND_FRIEND_LIST, //나에게 추천된 친구들을 얻기
    API_GET_RELATION_FRIENDS, // 관계 친구 목록을 얻는다.
    API_GET_USER_BY_IDX, // idx로 유저정보 얻기
    API_GET_USER_BY_IDXS, // 여러개 유저들의 정보 얻기
    API_GET_USER_FRIENDS, //사용자의 친구 목록을 얻는다.
    API_GET_USER_RELATION, //사용자의 친구정보를 얻는다
    API_GET_USER_VIEW_LIST, //사용자를 본 사람들의 명단을 얻는다.
    API_LOGIN_PROCESS, //로그인 처리
    API_MODIFY_ADD_FRIEND_NOTIFICATION, //친구 추가 알림 설정 변경
    API_MODIFY_FRIEND_NICK_NAME, //친구 닉네임 변경
    API_MODIFY_MY_EMAIL, //이메일 변경
    API_MODIFY_MY_NICKNAME, //자기 닉네임 변경
    API_MODIFY_MY_PASSWORD, //패스워드 변경
    API_MODIFY_PASSWORD_BY_KEY, //키로 비밀번호 변경
    API_MODIFY_USER_BET_NOTIFICATION, //베팅 알림 설정
    API_MODIFY_USER_CHAT_NOTIFICATION, //채팅 알림 설정
    API_MODIFY_USER_EMAIL_SEARCH, //이메일 검색 설정 변경
    API_MODIFY_USER_FEED_NOTIFICATION, //피드 알림 설정
    API_MODIFY_USER_FRIEND_LIST_OPEN, //친구목록 공개설정 변경
    API_MODIFY_USER_ID_SEARCH, //아이디 검색 설정 변경
    API_MODIFY_USER_PROFILE_OPEN, //프로필 공개 설정 변경
    API_MODIFY_USER_REPLY_NOTIFICATION, //답글 알림 설정
    API_MODIFY_USER_REWORD_NOTIFICATION, //보상 알림 설정
    API_MODIFY_USER_TOTAL_NOTIFICATION, //전체 알림 설정
    API_REGISTER_BACKGROUND_IMAGE, //배경 이미지 추가
    API_REGISTER_BLOCK_USER, //차단사용자 추가
    API_REGISTER_FAVORITE_USER, //즐겨찾기 추가
    API_REGISTER_FOOT_PRINT, //발자국 추가
    API_REGISTER_FRIEND, //친구 추가
    API_REGISTER_HIDDEN_USER, //숨김사용자 추가
    API_REGISTER_PRIVATE_QUESTION, //비밀질문 등록
    API_REGISTER_PROFILE_IMAGE, //프로필 이미지 추가
    API_REGISTER_RECOMMEND_USER, //추천인 아이디 등록
    API_REMOVE_BACKGROUND_IMAGE, //배경 이미지 삭제
    API_REMOVE_BLOCK_USER, //차단사용자 삭제
    API_REMOVE_FAVORITE_USER, // 즐겨찾기 삭제
    API_REMOVE_FRIEND, // 친구삭제
    API_REMOVE_HIDDEN_USER, //숨김사용자 삭제
    API_REMOVE_PROFILE_IMAGE, //프로필 이미지 삭제
    API_SET_MY_HASHTAG, //해쉬태그 설정
    API_SIMPLE_LOGIN, //간단로그인
    API_UPDATE_FOOT_PRINT, // 발자국 업데이트
    API_USER_AUTH_BY_FIND_PASSWORD, //비밀번호 찾기 인증요청
    API_USER_LEAVE, //탈퇴
    API_USER_REGISTER, //회원가입
    API_USER_SMS_AUTH, //sms인증
    API_GET_MY_TRANSFER_LOG, //송금 로그 내역
    API_WEBUSER_CONFIRM, //웹회원 확인
    API_USER_AUTH_CHECK,//사용자 인증 확인
}
