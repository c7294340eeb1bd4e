// Stand-in for the certificate authority's logic (register, issue, reissue, renew SM2 dual certificates), kept in memory.
package standin;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CA's answers to the app's form posts, as the envelope {"status","info","data"}. Registrations hold a
 * name and id card; each issue signs the P10's subject and key into a sign certificate and adds an
 * encryption key pair, certificate and sealed private key. Everything is signed by a root made at start.
 */
public class CaStandIn {
    private static final Provider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    private static final String SIGN_ALG = "SM3withSM2";
    private static final String CITY = "zaozhuang", PROVINCE = "SD";
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private final String applicationCode, password;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rootKeys;
    private final X509CertificateHolder root;
    private final Map<String, Registration> registrations = new LinkedHashMap<>();

    private static class Registration {
        final String id, cn, ou;
        X509CertificateHolder signCert;

        Registration(String id, String cn, String ou) {
            this.id = id;
            this.cn = cn;
            this.ou = ou;
        }

        String dn() {
            return "CN=" + cn + ",OU=" + ou + ",L=" + CITY + ",S=" + PROVINCE + ",C=CN";
        }
    }

    public CaStandIn(String applicationCode, String password) {
        this.applicationCode = applicationCode;
        this.password = password;
        try {
            rootKeys = newKeyPair();
            X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.ST, PROVINCE)
                    .addRDN(BCStyle.L, CITY).addRDN(BCStyle.O, "Stand-in CA").addRDN(BCStyle.OU, "Test")
                    .addRDN(BCStyle.CN, "Stand-in SM2 Root CA").build();
            root = certificate(name, name, SubjectPublicKeyInfo.getInstance(rootKeys.getPublic().getEncoded()),
                    new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign), true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** act: register, get_register_certificate, reissue_query, reissue or update; form: the posted fields. */
    public synchronized JSONObject handle(String act, Map<String, String> form) {
        try {
            // get_register_certificate carries no application code: its register_id was issued after the check
            if (!password.equals(form.get("password"))
                    || !"get_register_certificate".equals(act) && !applicationCode.equals(form.get("application_code"))) {
                return reply(0, "应用编码或密码错误", "");
            }
            String req = form.get("req");
            switch (act) {
                case "register": {
                    String cn = form.get("cn"), ou = form.get("ou");
                    if (cn == null || cn.isEmpty() || ou == null || ou.isEmpty()) {
                        return reply(0, "姓名或证件号码为空", "");
                    }
                    Registration r = new Registration(String.valueOf(registrations.size() + 1), cn, ou);
                    registrations.put(r.id, r);
                    return reply(1, "信息提交成功", new JSONObject().put("register_id", r.id).put("dn", r.dn()).toString());
                }
                case "get_register_certificate":
                    return issue(registrations.get(form.get("register_id")), req);
                case "reissue_query": {
                    JSONArray list = new JSONArray();
                    for (Registration r : registrations.values()) {
                        if (r.signCert != null && r.cn.equals(form.get("cn")) && r.ou.equals(form.get("ou"))) {
                            list.put(new JSONObject().put("dn", r.dn()).put("cert_id", r.id));
                        }
                    }
                    return reply(1, "查询成功", list);
                }
                case "reissue": {
                    Registration r = registrations.get(form.get("cert_id"));
                    return issue(r == null || r.signCert == null ? null : r, req);
                }
                case "update": {
                    byte[] old = Base64.getMimeDecoder().decode(form.get("sign_cert"));
                    Registration found = null;
                    for (Registration r : registrations.values()) {
                        if (r.signCert != null && Arrays.equals(r.signCert.getEncoded(), old)) {
                            found = r;
                        }
                    }
                    return issue(found, req);
                }
                default:
                    return reply(0, "未知的业务: " + act, "");
            }
        } catch (Exception e) {
            return reply(0, "请求处理失败: " + e, "");
        }
    }

    /** Issues the sign certificate for the P10 and a new encryption key pair; data is a JSON string. */
    private JSONObject issue(Registration r, String req) throws Exception {
        if (r == null) {
            return reply(0, "证书记录不存在", "");
        }
        PKCS10CertificationRequest p10 = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(req));
        SubjectPublicKeyInfo signKey = p10.getSubjectPublicKeyInfo();
        if (!p10.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(signKey))) {
            return reply(0, "证书请求签名无效", "");
        }
        if (!r.cn.equals(IETFUtils.valueToString(p10.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue()))) {
            return reply(0, "证书请求与注册信息不符", "");
        }
        KeyPair enc = newKeyPair();
        r.signCert = certificate(root.getSubject(), p10.getSubject(), signKey,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation), false);
        X509CertificateHolder encCert = certificate(root.getSubject(), p10.getSubject(),
                SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()),
                new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement), false);
        byte[] key = new byte[400];
        seal(((ECPrivateKey) enc.getPrivate()).getS(), encCert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes(),
                signKey.getPublicKeyData().getBytes(), key, 12);
        Base64.Encoder b64 = Base64.getEncoder();
        return reply(1, "下证成功", new JSONObject().put("signCert", b64.encodeToString(r.signCert.getEncoded()))
                .put("encCert", b64.encodeToString(encCert.getEncoded()))
                .put("encPrivateKey", b64.encodeToString(key)).toString());
    }

    /**
     * encPrivateKey is 12 zero filler bytes, then this 388-byte envelope (offsets within it, integers big-endian):
     * [0,4) asymmetric algorithm 0x00020100 (SM2), [4,8) symmetric algorithm 0x00000401 (SM4-ECB), [8,12) bits 256,
     * [12,76) the 32-byte private key d SM4-ECB encrypted under a random 16-byte key K, right-aligned;
     * [76,208) the encryption public key: bit length 256 (4), X (64), Y (64), right-aligned;
     * [208,388) K encrypted with SM2 to the P10's sign key: C1.x (64), C1.y (64), right-aligned, C3 (32), length 16 (4), C2 (16).
     */
    private void seal(BigInteger d, byte[] encPoint, byte[] signPoint, byte[] out, int at) throws Exception {
        putInt(out, at, 0x00020100);
        putInt(out, at + 4, 0x00000401);
        putInt(out, at + 8, 256);
        byte[] k = new byte[16];
        random.nextBytes(k);
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(k));
        byte[] plain = BigIntegers.asUnsignedByteArray(32, d);
        sm4.processBlock(plain, 0, out, at + 44);
        sm4.processBlock(plain, 16, out, at + 60);
        putInt(out, at + 76, 256);
        System.arraycopy(encPoint, 1, out, at + 112, 32);
        System.arraycopy(encPoint, 33, out, at + 176, 32);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(new ECPublicKeyParameters(SM2.getCurve().decodePoint(signPoint), DOMAIN), random));
        byte[] c = sm2.processBlock(k, 0, k.length); // 04 || C1.x || C1.y || C3 || C2
        System.arraycopy(c, 1, out, at + 240, 32);
        System.arraycopy(c, 33, out, at + 304, 32);
        System.arraycopy(c, 65, out, at + 336, 32);
        putInt(out, at + 368, 16);
        System.arraycopy(c, 97, out, at + 372, 16);
    }

    private static void putInt(byte[] out, int at, int value) {
        for (int i = 0; i < 4; i++) {
            out[at + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    /** A certificate valid for a year from now, with a random serial, signed by the root key. */
    private X509CertificateHolder certificate(X500Name issuer, X500Name subject, SubjectPublicKeyInfo key, KeyUsage usage, boolean ca) throws Exception {
        Date now = new Date();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer, new BigInteger(63, random).setBit(62),
                now, new Date(now.getTime() + YEAR), subject, key)
                .addExtension(Extension.keyUsage, true, usage)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return builder.build(new JcaContentSignerBuilder(SIGN_ALG).setProvider(BC).build(rootKeys.getPrivate()));
    }

    private KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        return generator.generateKeyPair();
    }

    private static JSONObject reply(int status, String info, Object data) {
        try {
            return new JSONObject().put("status", status).put("info", info).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when signValue (base64 CMS SignedData, content attached) signs the UTF-8 signText with certValue's key. */
    public static boolean verifyP7(String signValue, String signText, String certValue) {
        try {
            Base64.Decoder b64 = Base64.getMimeDecoder();
            CMSSignedData p7 = new CMSSignedData(b64.decode(signValue));
            X509CertificateHolder cert = new X509CertificateHolder(b64.decode(certValue));
            if (p7.getSignedContent() == null
                    || !Arrays.equals((byte[]) p7.getSignedContent().getContent(), signText.getBytes(StandardCharsets.UTF_8))) {
                return false;
            }
            for (SignerInformation signer : p7.getSignerInfos()) {
                if (signer.getSID().match(cert)) {
                    return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
