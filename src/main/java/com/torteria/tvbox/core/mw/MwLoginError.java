/*
 * Holds one login failure as three codes: the stage that failed, a main error and an optional
 * extra detail code. Each code comes from an enum carrying an explicit numeric value. Callers
 * either pick codes directly or pass server error strings, which are matched case-insensitively
 * against the constant names. packedCode folds the three values into a single int, so each value
 * must fit in one byte.
 */
package com.torteria.tvbox.core.mw;

import android.text.TextUtils;

import java.util.Locale;

public class MwLoginError
{
	/**
	 * The stage of the sign-in flow that failed. Its code fills bits 16 to 23 of packedCode.
	 */
	public enum ErrType
	{
		LOGIN(0),
		REFRESH(1),
		USERINFO(2),
		PROFILES(3),
		NONE(255);

		/**
		 * The explicit code, not ordinal(), is what packedCode uses. Reordering the constants
		 * therefore leaves packed values unchanged, but each code must stay within 0 to 255.
		 */
		public final int code;

		ErrType(int code)
		{
			this.code = code;
		}
	}

	/**
	 * The main error. Its code fills bits 8 to 15 of packedCode, and any value above 255 would be
	 * cut to its low byte by the 0xFF mask.
	 */
	public enum MainCode
	{
		//OAuth2 spec
		AUTHORIZATION_PENDING(0),
		CHANGE_PASSWORD_REQUIRED(1),
		EXPIRED_TOKEN(2),
		INVALID_GRANT(3),
		INVALID_REQUEST(4),
		INVALID_SCOPE(5),
		INVALID_TOKEN(6),
		SERVER_ERROR(7),
		TWO_FACTOR_REQUIRED(8),
		UNAUTHORIZED_CLIENT(9),
		UNSUPPORTED_GRANT_TYPE(10),
		UNSUPPORTED_RESPONSE_TYPE(11),
		ACCESS_DENIED(12),
		TEMPORARILY_UNAVAILABLE(13),
		INVALID_CLIENT(14),

		/**
		 * The string constructor has no case for this constant, so it can only be set through the
		 * two-argument constructor.
		 */
		CLIENT_ID_CHANGED(100),

		//users API
		USERINFO_NOT_STARTED(200),
		USERINFO_BAD_RESPONSE(201),
		USERINFO_CALL_FAILED(202),

		/**
		 * 255 is the largest value that fits the byte slot and serves as "no code" in every enum
		 * here.
		 */
		NONE(255);

		public final int code;

		MainCode(int code)
		{
			this.code = code;
		}
	}

	//Openid extra code types
	public enum ExtraCode
	{
		/**
		 * Extra detail codes fill the low byte of packedCode. They are not masked, so a code above
		 * 255 would spill into the main-code byte.
		 */
		ACCESS_TOKEN_EXPIRED(0),
		ACCESS_TOKEN_FAILED_PROCESSING(1),
		ACCESS_TOKEN_INVALID(2),
		ACCESS_TOKEN_MALFORMED(3),
		ACCESS_TOKEN_UNAVAILABLE_FOR_PROCESSING(4),
		AUTH_CODE_NOT_FOUND(5),
		CHANGE_PASSWORD_ADMINISTRATIVE(6),
		CHANGE_PASSWORD_BREACHED(7),
		CHANGE_PASSWORD_EXPIRED(8),
		CHANGE_PASSWORD_VALIDATION(9),
		CLIENT_AUTHENTICATION_MISSING(10),
		CLIENT_ID_MISMATCH(11),
		GRANT_TYPE_DISABLED(12),
		INVALID_ADDITIONAL_CLIENT_ID(13),
		INVALID_CLIENT_AUTHENTICATION_SCHEME(14),
		INVALID_CLIENT_AUTHENTICATION(15),
		INVALID_CLIENT_ID(16),
		INVALID_DEVICE_CODE(17),
		INVALID_GRANT_TYPE(18),
		INVALID_ID_TOKEN_HINT(19),
		INVALID_ORIGIN(20),
		INVALID_PKCE_CODE_CHALLENGE_METHOD(21),
		INVALID_PKCE_CODE_CHALLENGE(22),
		INVALID_PKCE_CODE_VERIFIER(23),
		INVALID_POST_LOGOUT_REDIRECT_URI(24),
		INVALID_REDIRECT_URI(25),
		INVALID_RESPONSE_MODE(26),
		INVALID_RESPONSE_TYPE(27),
		INVALID_USER_CODE(28),
		INVALID_USER_ID(29),
		INVALID_USER_CREDENTIALS(30),
		LOGIN_PREVENTED(31),
		MISSING_CLIENT_ID(32),
		MISSING_CODE(33),
		MISSING_CODE_CHALLENGE(34),
		MISSING_CODE_VERIFIER(35),
		MISSING_DEVICE_CODE(36),
		MISSING_GRANT_TYPE(37),
		MISSING_REDIRECT_URI(38),
		MISSING_REFRESH_TOKEN(39),
		MISSING_RESPONSE_TYPE(40),
		MISSING_TOKEN(41),
		MISSING_USER_CODE(42),
		MISSING_VERIFICATION_URI(43),
		REFRESH_TOKEN_NOT_FOUND(44),
		UNKNOWN(45),
		USER_CODE_EXPIRED(46),
		USER_EXPIRED(47),
		USER_LOCKED(48),
		USER_NOT_FOUND(49),

		/**
		 * NONE is also the fallback for an empty or unmatched extra string.
		 */
		NONE(255);

		public final int code;

		ExtraCode(int code)
		{
			this.code = code;
		}
	}

	/**
	 * All three fields are final and set once in every constructor, so an instance never changes
	 * after construction.
	 */
	public final ErrType errType;
	public final MainCode mainCode;
	public final ExtraCode extraCode;

	/**
	 * Produces NONE, NONE, NONE, which packs to 0xFFFFFF (16777215).
	 */
	public MwLoginError()
	{
		this(ErrType.NONE, MainCode.NONE);
	}

	/**
	 * Used when the failure has no server detail, so extraCode is always NONE here.
	 */
	public MwLoginError(ErrType errType, MainCode mainCode)
	{
		this.errType = errType;
		this.mainCode = mainCode;
		this.extraCode = ExtraCode.NONE;
	}

	/**
	 * Builds an error from server-supplied strings, such as an OAuth error value and an extra
	 * code. Case does not matter, so "invalid_grant" and "INVALID_GRANT" give the same result.
	 */
	public MwLoginError(String error, String extraCode)
	{
		// Every error built from strings is tagged as a LOGIN-stage failure, whatever the text
		// says.
		errType = ErrType.LOGIN;

		// A null or empty error string yields MainCode.NONE rather than throwing.
		if (!TextUtils.isEmpty(error))
		{
			// Locale.ROOT keeps the upper-casing independent of the device language. Under a
			// Turkish locale, "invalid_grant" would become "İNVALİD_GRANT" and match no case.
			switch (error.toUpperCase(Locale.ROOT))
			{
				case "AUTHORIZATION_PENDING":
					mainCode = MwLoginError.MainCode.AUTHORIZATION_PENDING;
					break;
				case "CHANGE_PASSWORD_REQUIRED":
					mainCode = MwLoginError.MainCode.CHANGE_PASSWORD_REQUIRED;
					break;
				case "EXPIRED_TOKEN":
					mainCode = MwLoginError.MainCode.EXPIRED_TOKEN;
					break;
				case "INVALID_GRANT":
					mainCode = MwLoginError.MainCode.INVALID_GRANT;
					break;
				case "INVALID_REQUEST":
					mainCode = MwLoginError.MainCode.INVALID_REQUEST;
					break;
				case "INVALID_SCOPE":
					mainCode = MwLoginError.MainCode.INVALID_SCOPE;
					break;
				case "INVALID_TOKEN":
					mainCode = MwLoginError.MainCode.INVALID_TOKEN;
					break;
				case "SERVER_ERROR":
					mainCode = MwLoginError.MainCode.SERVER_ERROR;
					break;
				case "TWO_FACTOR_REQUIRED":
					mainCode = MwLoginError.MainCode.TWO_FACTOR_REQUIRED;
					break;
				case "UNAUTHORIZED_CLIENT":
					mainCode = MwLoginError.MainCode.UNAUTHORIZED_CLIENT;
					break;
				case "UNSUPPORTED_GRANT_TYPE":
					mainCode = MwLoginError.MainCode.UNSUPPORTED_GRANT_TYPE;
					break;
				case "UNSUPPORTED_RESPONSE_TYPE":
					mainCode = MwLoginError.MainCode.UNSUPPORTED_RESPONSE_TYPE;
					break;
				case "ACCESS_DENIED":
					mainCode = MwLoginError.MainCode.ACCESS_DENIED;
					break;
				case "TEMPORARILY_UNAVAILABLE":
					mainCode = MwLoginError.MainCode.TEMPORARILY_UNAVAILABLE;
					break;
				case "INVALID_CLIENT":
					mainCode = MwLoginError.MainCode.INVALID_CLIENT;
					break;
				case "USERINFO_NOT_STARTED":
					mainCode = MwLoginError.MainCode.USERINFO_NOT_STARTED;
					break;
				case "USERINFO_BAD_RESPONSE":
					mainCode = MwLoginError.MainCode.USERINFO_BAD_RESPONSE;
					break;
				case "USERINFO_CALL_FAILED":
					mainCode = MwLoginError.MainCode.USERINFO_CALL_FAILED;
					break;
				// Unrecognised error strings fall back to NONE. Every path must assign the final
				// mainCode exactly once, which is why each case ends with break.
				default:
					mainCode = MainCode.NONE;
					break;
			}
		}
		else
			mainCode = MainCode.NONE;

		// The extra string is parsed independently of the error string, so a known extra code is
		// kept even when the main error is unrecognised.
		if (!TextUtils.isEmpty(extraCode))
		{
			// The matching uses the same case-insensitive, locale-independent rule as the error
			// string.
			switch (extraCode.toUpperCase(Locale.ROOT))
			{
				case "ACCESS_TOKEN_EXPIRED":
					this.extraCode = ExtraCode.ACCESS_TOKEN_EXPIRED;
					break;
				case "ACCESS_TOKEN_FAILED_PROCESSING":
					this.extraCode = ExtraCode.ACCESS_TOKEN_FAILED_PROCESSING;
					break;
				case "ACCESS_TOKEN_INVALID":
					this.extraCode = ExtraCode.ACCESS_TOKEN_INVALID;
					break;
				case "ACCESS_TOKEN_MALFORMED":
					this.extraCode = ExtraCode.ACCESS_TOKEN_MALFORMED;
					break;
				case "ACCESS_TOKEN_UNAVAILABLE_FOR_PROCESSING":
					this.extraCode = ExtraCode.ACCESS_TOKEN_UNAVAILABLE_FOR_PROCESSING;
					break;
				case "AUTH_CODE_NOT_FOUND":
					this.extraCode = ExtraCode.AUTH_CODE_NOT_FOUND;
					break;
				case "CHANGE_PASSWORD_ADMINISTRATIVE":
					this.extraCode = ExtraCode.CHANGE_PASSWORD_ADMINISTRATIVE;
					break;
				case "CHANGE_PASSWORD_BREACHED":
					this.extraCode = ExtraCode.CHANGE_PASSWORD_BREACHED;
					break;
				case "CHANGE_PASSWORD_EXPIRED":
					this.extraCode = ExtraCode.CHANGE_PASSWORD_EXPIRED;
					break;
				case "CHANGE_PASSWORD_VALIDATION":
					this.extraCode = ExtraCode.CHANGE_PASSWORD_VALIDATION;
					break;
				case "CLIENT_AUTHENTICATION_MISSING":
					this.extraCode = ExtraCode.CLIENT_AUTHENTICATION_MISSING;
					break;
				case "CLIENT_ID_MISMATCH":
					this.extraCode = ExtraCode.CLIENT_ID_MISMATCH;
					break;
				case "GRANT_TYPE_DISABLED":
					this.extraCode = ExtraCode.GRANT_TYPE_DISABLED;
					break;
				case "INVALID_ADDITIONAL_CLIENT_ID":
					this.extraCode = ExtraCode.INVALID_ADDITIONAL_CLIENT_ID;
					break;
				case "INVALID_CLIENT_AUTHENTICATION_SCHEME":
					this.extraCode = ExtraCode.INVALID_CLIENT_AUTHENTICATION_SCHEME;
					break;
				case "INVALID_CLIENT_AUTHENTICATION":
					this.extraCode = ExtraCode.INVALID_CLIENT_AUTHENTICATION;
					break;
				case "INVALID_CLIENT_ID":
					this.extraCode = ExtraCode.INVALID_CLIENT_ID;
					break;
				case "INVALID_DEVICE_CODE":
					this.extraCode = ExtraCode.INVALID_DEVICE_CODE;
					break;
				case "INVALID_GRANT_TYPE":
					this.extraCode = ExtraCode.INVALID_GRANT_TYPE;
					break;
				case "INVALID_ID_TOKEN_HINT":
					this.extraCode = ExtraCode.INVALID_ID_TOKEN_HINT;
					break;
				case "INVALID_ORIGIN":
					this.extraCode = ExtraCode.INVALID_ORIGIN;
					break;
				case "INVALID_PKCE_CODE_CHALLENGE_METHOD":
					this.extraCode = ExtraCode.INVALID_PKCE_CODE_CHALLENGE_METHOD;
					break;
				case "INVALID_PKCE_CODE_CHALLENGE":
					this.extraCode = ExtraCode.INVALID_PKCE_CODE_CHALLENGE;
					break;
				case "INVALID_PKCE_CODE_VERIFIER":
					this.extraCode = ExtraCode.INVALID_PKCE_CODE_VERIFIER;
					break;
				case "INVALID_POST_LOGOUT_REDIRECT_URI":
					this.extraCode = ExtraCode.INVALID_POST_LOGOUT_REDIRECT_URI;
					break;
				case "INVALID_REDIRECT_URI":
					this.extraCode = ExtraCode.INVALID_REDIRECT_URI;
					break;
				case "INVALID_RESPONSE_MODE":
					this.extraCode = ExtraCode.INVALID_RESPONSE_MODE;
					break;
				case "INVALID_RESPONSE_TYPE":
					this.extraCode = ExtraCode.INVALID_RESPONSE_TYPE;
					break;
				case "INVALID_USER_CODE":
					this.extraCode = ExtraCode.INVALID_USER_CODE;
					break;
				case "INVALID_USER_ID":
					this.extraCode = ExtraCode.INVALID_USER_ID;
					break;
				case "INVALID_USER_CREDENTIALS":
					this.extraCode = ExtraCode.INVALID_USER_CREDENTIALS;
					break;
				case "LOGIN_PREVENTED":
					this.extraCode = ExtraCode.LOGIN_PREVENTED;
					break;
				case "MISSING_CLIENT_ID":
					this.extraCode = ExtraCode.MISSING_CLIENT_ID;
					break;
				case "MISSING_CODE":
					this.extraCode = ExtraCode.MISSING_CODE;
					break;
				case "MISSING_CODE_CHALLENGE":
					this.extraCode = ExtraCode.MISSING_CODE_CHALLENGE;
					break;
				case "MISSING_CODE_VERIFIER":
					this.extraCode = ExtraCode.MISSING_CODE_VERIFIER;
					break;
				case "MISSING_DEVICE_CODE":
					this.extraCode = ExtraCode.MISSING_DEVICE_CODE;
					break;
				case "MISSING_GRANT_TYPE":
					this.extraCode = ExtraCode.MISSING_GRANT_TYPE;
					break;
				case "MISSING_REDIRECT_URI":
					this.extraCode = ExtraCode.MISSING_REDIRECT_URI;
					break;
				case "MISSING_REFRESH_TOKEN":
					this.extraCode = ExtraCode.MISSING_REFRESH_TOKEN;
					break;
				case "MISSING_RESPONSE_TYPE":
					this.extraCode = ExtraCode.MISSING_RESPONSE_TYPE;
					break;
				case "MISSING_TOKEN":
					this.extraCode = ExtraCode.MISSING_TOKEN;
					break;
				case "MISSING_USER_CODE":
					this.extraCode = ExtraCode.MISSING_USER_CODE;
					break;
				case "MISSING_VERIFICATION_URI":
					this.extraCode = ExtraCode.MISSING_VERIFICATION_URI;
					break;
				case "REFRESH_TOKEN_NOT_FOUND":
					this.extraCode = ExtraCode.REFRESH_TOKEN_NOT_FOUND;
					break;
				case "UNKNOWN":
					this.extraCode = ExtraCode.UNKNOWN;
					break;
				case "USER_CODE_EXPIRED":
					this.extraCode = ExtraCode.USER_CODE_EXPIRED;
					break;
				case "USER_EXPIRED":
					this.extraCode = ExtraCode.USER_EXPIRED;
					break;
				case "USER_LOCKED":
					this.extraCode = ExtraCode.USER_LOCKED;
					break;
				case "USER_NOT_FOUND":
					this.extraCode = ExtraCode.USER_NOT_FOUND;
					break;
				// Unknown extra strings map to NONE, not to the UNKNOWN constant. UNKNOWN results
				// only from the literal string "unknown".
				default:
					this.extraCode = ExtraCode.NONE;
					break;
			}
		}
		else
			this.extraCode = ExtraCode.NONE;
	}

	/**
	 * Packs the error into one int laid out as 0xTTMMEE, with the stage in the top byte, the main
	 * code in the middle and the extra code at the bottom.
	 */
	public final int packedCode()
	{
		// For example, LOGIN (0), INVALID_GRANT (3) and USER_NOT_FOUND (49) give (0<<16)|(3<<8)|49
		// = 0x000331, which is 817. Only the two upper values are masked with 0xFF.
		return ((errType.code & 0xFF) << 16) | ((mainCode.code & 0xFF) << 8) | extraCode.code;
	}
}
