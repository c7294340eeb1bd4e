// Stand-in for the phone-shield (手机盾) security SDK's service interface; only the members the app calls.
package com.zayk.security.sdk;

import com.zayk.security.bean.User;
import com.zayk.security.bean.UserInfoType;

/** Device key store behind a PIN. Every call but ZAYK_ParseCert answers a JSON string with "code" (200 = success). */
public interface ISecurityService {

    String ZAYK_setPin(String pin, String repin) throws Exception;

    String ZAYK_ChangePin(String oldPin, String newPin, String container) throws Exception;

    String ZAYK_ResetPin(String newPin, String container) throws Exception;

    /** Makes a sign key pair for the user and answers its PKCS#10 request as "p10Value". */
    String ZAYK_EncodeReqInfo(User user, String pin) throws Exception;

    String ZAYK_ImportCert(String container, String signCert, String encCert, String encPrivateKey, String pin) throws Exception;

    UserInfoType ZAYK_ParseCert(byte[] cert) throws Exception;

    /** Answers the imported certificate of the given type ("sign") as "cert". */
    String ZAYK_GetCert(String container, String type) throws Exception;

    /** Signs data with the container's sign key and answers the PKCS#7 SignedData as "signValue". */
    String ZAYK_SignDataByP7(String container, byte[] data, String pin) throws Exception;
}
