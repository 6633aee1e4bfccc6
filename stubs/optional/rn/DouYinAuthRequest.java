// Stand-in for the Douyin open SDK's authorization request and its result.
package optional.rn;

import android.content.Intent;

public class DouYinAuthRequest {
    static final String EXTRA_ERROR_CODE = "douyin_auth_error_code";
    static final String EXTRA_ERROR_MSG = "douyin_auth_error_msg";
    static final String EXTRA_AUTH_CODE = "douyin_auth_code";
    static final String EXTRA_STATE = "douyin_auth_state";
    static final String EXTRA_GRANTED_PERMISSIONS = "douyin_auth_granted_permissions";

    public static class Builder {
        public String scope;
        public String state;
        public String entryActivityClassName;
    }

    public static class Result {
        public static final int SUCCESS = 0;

        public final int errorCode;
        public final String errorMsg;
        public final String authCode;
        public final String state;
        public final String grantedPermissions;

        public Result(int errorCode, String errorMsg, String authCode, String state, String grantedPermissions) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            this.authCode = authCode;
            this.state = state;
            this.grantedPermissions = grantedPermissions;
        }

        public boolean isSuccess() {
            return errorCode == SUCCESS;
        }

        void writeTo(Intent intent) {
            intent.putExtra(EXTRA_ERROR_CODE, errorCode);
            intent.putExtra(EXTRA_ERROR_MSG, errorMsg);
            intent.putExtra(EXTRA_AUTH_CODE, authCode);
            intent.putExtra(EXTRA_STATE, state);
            intent.putExtra(EXTRA_GRANTED_PERMISSIONS, grantedPermissions);
        }

        static Result readFrom(Intent intent) {
            if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
                return null;
            }
            return new Result(intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS), intent.getStringExtra(EXTRA_ERROR_MSG),
                    intent.getStringExtra(EXTRA_AUTH_CODE), intent.getStringExtra(EXTRA_STATE),
                    intent.getStringExtra(EXTRA_GRANTED_PERMISSIONS));
        }
    }
}
