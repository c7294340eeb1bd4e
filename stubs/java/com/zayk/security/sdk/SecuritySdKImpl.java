// Stand-in for the phone-shield (手机盾) security SDK: a software key store kept in memory for the process.
package com.zayk.security.sdk;

import com.zayk.security.bean.User;
import com.zayk.security.bean.UserInfoType;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One device PIN and, per container name, a pending sign key pair (made with the P10) or the imported
 * certificates with their keys. The state is static, so every instance sees the same device.
 * Codes: 200 ok, 310 PINs differ, 311 wrong old PIN, 312 wrong PIN, 313 nothing in the container,
 * 314 certificate does not fit the key, 315 encryption key envelope does not open or fit.
 */
public class SecuritySdKImpl implements ISecurityService {
    private static final Provider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    private static final String SIGN_ALG = "SM3withSM2";

    private static volatile String pin;
    private static final Map<String, KeyPair> pending = new ConcurrentHashMap<String, KeyPair>();
    private static final Map<String, Container> containers = new ConcurrentHashMap<String, Container>();

    private static class Container {
        final KeyPair signKeys;
        final X509CertificateHolder signCert, encCert;
        final BigInteger encKey;

        Container(KeyPair signKeys, X509CertificateHolder signCert, X509CertificateHolder encCert, BigInteger encKey) {
            this.signKeys = signKeys;
            this.signCert = signCert;
            this.encCert = encCert;
            this.encKey = encKey;
        }
    }

    @Override
    public String ZAYK_setPin(String pin, String repin) throws Exception {
        if (pin == null || pin.isEmpty() || !pin.equals(repin)) {
            return reply(310, "两次输入的口令不一致", null, null);
        }
        SecuritySdKImpl.pin = pin;
        return reply(200, "设置成功", null, null);
    }

    @Override
    public String ZAYK_ChangePin(String oldPin, String newPin, String container) throws Exception {
        if (!pinOk(oldPin)) {
            return reply(311, "旧口令与原口令不一致", null, null);
        }
        pin = newPin;
        return reply(200, "修改成功", null, null);
    }

    @Override
    public String ZAYK_ResetPin(String newPin, String container) throws Exception {
        pin = newPin;
        return reply(200, "设置成功", null, null);
    }

    @Override
    public String ZAYK_EncodeReqInfo(User user, String pin) throws Exception {
        if (!pinOk(pin)) {
            return reply(312, "口令验证失败", null, null);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keys = generator.generateKeyPair();
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.C, user.getCountryName())
                .addRDN(BCStyle.ST, user.getProvince())
                .addRDN(BCStyle.L, user.getCity())
                .addRDN(BCStyle.O, user.getUserOrg())
                .addRDN(BCStyle.OU, user.getUnitName())
                .addRDN(BCStyle.CN, user.getUserName())
                .build();
        byte[] p10 = new JcaPKCS10CertificationRequestBuilder(subject, keys.getPublic())
                .build(new JcaContentSignerBuilder(SIGN_ALG).setProvider(BC).build(keys.getPrivate()))
                .getEncoded();
        pending.put(user.getUserName(), keys);
        return reply(200, "生成成功", "p10Value", Base64.getEncoder().encodeToString(p10));
    }

    @Override
    public String ZAYK_ImportCert(String container, String signCert, String encCert, String encPrivateKey, String pin) throws Exception {
        if (!pinOk(pin)) {
            return reply(312, "口令验证失败", null, null);
        }
        KeyPair keys = pending.get(container);
        if (keys == null) {
            return reply(313, "容器中没有待导入的密钥", null, null);
        }
        X509CertificateHolder sign = new X509CertificateHolder(decode(signCert));
        X509CertificateHolder enc = new X509CertificateHolder(decode(encCert));
        if (!Arrays.equals(point(sign.getSubjectPublicKeyInfo()), point(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded())))) {
            return reply(314, "签名证书与密钥不匹配", null, null);
        }
        BigInteger encKey;
        try {
            encKey = openEnvelope(decode(encPrivateKey), ((ECPrivateKey) keys.getPrivate()).getS());
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            encKey = null;
        }
        if (encKey == null || !Arrays.equals(DOMAIN.getG().multiply(encKey).normalize().getEncoded(false), point(enc.getSubjectPublicKeyInfo()))) {
            return reply(315, "加密私钥与加密证书不匹配", null, null);
        }
        containers.put(container, new Container(keys, sign, enc, encKey));
        pending.remove(container);
        return reply(200, "证书导入成功", null, null);
    }

    @Override
    public UserInfoType ZAYK_ParseCert(byte[] cert) throws Exception {
        X509CertificateHolder holder = new X509CertificateHolder(cert);
        return new UserInfoType(holder.getNotBefore(), holder.getNotAfter(), holder.getSubject().toString(),
                holder.getSignatureAlgorithm().getAlgorithm().getId(),
                holder.getSerialNumber().toString(16).toUpperCase(), holder.getIssuer().toString());
    }

    @Override
    public String ZAYK_GetCert(String container, String type) throws Exception {
        Container c = find(container);
        if (c == null || !"sign".equals(type)) {
            return reply(313, "证书不存在", null, null);
        }
        return reply(200, "获取成功", "cert", Base64.getEncoder().encodeToString(c.signCert.getEncoded()));
    }

    /** Answers a CMS SignedData with the data attached (encapsulated) and the sign certificate included. */
    @Override
    public String ZAYK_SignDataByP7(String container, byte[] data, String pin) throws Exception {
        if (!pinOk(pin)) {
            return reply(312, "口令验证失败", null, null);
        }
        Container c = find(container);
        if (c == null) {
            return reply(313, "证书不存在", null, null);
        }
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .build(new JcaContentSignerBuilder(SIGN_ALG).setProvider(BC).build(c.signKeys.getPrivate()), c.signCert));
        generator.addCertificate(c.signCert);
        byte[] p7 = generator.generate(new CMSProcessableByteArray(data), true).getEncoded();
        return reply(200, "签名成功", "signValue", Base64.getEncoder().encodeToString(p7));
    }

    private static boolean pinOk(String given) {
        return pin != null && pin.equals(given);
    }

    /** The container of that name; a device holds one user's certificate, so a lone one also answers to other names. */
    private static Container find(String name) {
        Container c = name == null ? null : containers.get(name);
        if (c == null && containers.size() == 1) {
            c = containers.values().iterator().next();
        }
        return c;
    }

    private static byte[] point(SubjectPublicKeyInfo info) {
        return info.getPublicKeyData().getBytes();
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    /**
     * Opens the 388-byte envelope the CA seals the encryption private key in (offsets, integers big-endian):
     * [0,4) asymmetric algorithm, [4,8) symmetric algorithm, [8,12) bits, [12,76) the 32-byte private key
     * SM4-ECB encrypted under a 16-byte key K, right-aligned; [76,208) the encryption public key
     * (bit length 4, X 64, Y 64, right-aligned); [208,388) K encrypted with SM2 to the sign key:
     * C1.x 64 and C1.y 64 (right-aligned), C3 32, length 4, C2 16.
     */
    private static BigInteger openEnvelope(byte[] env, BigInteger signKey) throws InvalidCipherTextException {
        if (env.length != 388) {
            throw new IllegalArgumentException("envelope length " + env.length);
        }
        byte[] cipher = new byte[113];
        cipher[0] = 4;
        System.arraycopy(env, 240, cipher, 1, 32);
        System.arraycopy(env, 304, cipher, 33, 32);
        System.arraycopy(env, 336, cipher, 65, 32);
        System.arraycopy(env, 372, cipher, 97, 16);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(false, new ECPrivateKeyParameters(signKey, DOMAIN));
        byte[] k = sm2.processBlock(cipher, 0, cipher.length);
        SM4Engine sm4 = new SM4Engine();
        sm4.init(false, new KeyParameter(k));
        byte[] d = new byte[32];
        sm4.processBlock(env, 44, d, 0);
        sm4.processBlock(env, 60, d, 16);
        return new BigInteger(1, d);
    }

    private static String reply(int code, String msg, String key, String value) throws JSONException {
        JSONObject json = new JSONObject().put("code", code).put("msg", msg);
        if (key != null) {
            json.put(key, value);
        }
        return json.toString();
    }
}
