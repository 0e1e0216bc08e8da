package norraren.app.futurepia.messenger.network.wallet.request;

/**
 * The OTP request as MyAccountInfoFragment builds it; the same values as wallet.dto.ApiRequest.
 */
public class ApiRequest extends norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest {
}
