package obrolio.common.utils;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * decrypts data that was encrypted with the private key of a certificate.
 */
public class CertUtil {

    public static byte[] decrypt(byte[] data, InputStream certificate) throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
        return cipher.doFinal(data);
    }
}
