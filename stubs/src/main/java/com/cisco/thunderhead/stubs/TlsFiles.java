package com.cisco.thunderhead.stubs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The stand-ins' self-signed certificate for localhost, made with the JDK's keytool: the server's
 * keystore.p12 and the clients' truststore.p12.
 */
final class TlsFiles {
    private TlsFiles() {
    }

    static synchronized File keystore(File dir) throws IOException, InterruptedException {
        File keystore = new File(dir, "keystore.p12");
        File truststore = new File(dir, "truststore.p12");
        if (!keystore.exists() || !truststore.exists()) {
            dir.mkdirs();
            keystore.delete();
            truststore.delete();
            File cert = new File(dir, "localhost.cer");
            keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                    "-storepass", StubServer.PASSWORD, "-keypass", StubServer.PASSWORD);
            keytool("-exportcert", "-alias", "localhost", "-keystore", keystore.getPath(),
                    "-storepass", StubServer.PASSWORD, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", cert.getPath(),
                    "-keystore", truststore.getPath(), "-storetype", "PKCS12", "-storepass", StubServer.PASSWORD);
        }
        return keystore;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + ": " + new String(output, "UTF-8"));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
