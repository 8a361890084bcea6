package com.cisco.wx2.sdk.kms;

/**
 * A JSON Web Key as KMS messages carry it; members are named as the JWK parameters.
 */
public class KmsJwk {
    private String kty;
    private String kid;
    private String use;
    private String alg;
    private String crv;
    private String x;
    private String y;
    private String k;

    public String getKty() {
        return kty;
    }

    public String getKid() {
        return kid;
    }

    public String getUse() {
        return use;
    }

    public String getAlg() {
        return alg;
    }

    public String getK() {
        return k;
    }
}
