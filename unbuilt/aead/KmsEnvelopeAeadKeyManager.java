/*
 * Manages envelope-encryption keys whose key-encryption key lives in a remote key management
 * service. To build the primitive, the factory finds a KMS client by the key's KEK URI, gets that
 * client's Aead, and combines it with the data-key template in a KmsEnvelopeAead. New keys copy
 * the requested format into their params and get version 0, and validateKey accepts only version
 * 0. Keys and formats are parsed from protobuf bytes using an empty extension registry.
 */
package aead;

import com.google.crypto.tink.subtle.Validators;

import java.security.GeneralSecurityException;

import proto.KeyData;
import proto.KmsEnvelopeAeadKey;
import proto.KmsEnvelopeAeadKeyFormat;

import protolite.ByteString;
import protolite.ExtensionRegistryLite;
import protolite.GeneratedMessageLite;
import protolite.MessageLite;

public class KmsEnvelopeAeadKeyManager extends crypto.KeyTypeManager {
    public KmsEnvelopeAeadKeyManager() {
        super(KmsEnvelopeAeadKey.class, new crypto.KeyTypeManager.PrimitiveFactory(crypto.Aead.class) {
            @Override
            public Object getPrimitive(Object result) throws GeneralSecurityException {
                KmsEnvelopeAeadKey key = (KmsEnvelopeAeadKey) result;
                String kekUri = key.getParams().getKekUri();
                // The same URI selects the client and names the remote key within it.
                crypto.Aead remote = crypto.KmsClientLookup.get(kekUri).getAead(kekUri);
                return new KmsEnvelopeAead(key.getParams().getDekTemplate(), remote);
            }
        });
    }

    @Override
    public crypto.KeyTypeManager.KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey> getKeyFactory() {
        return new crypto.KeyTypeManager.KeyFactory(KmsEnvelopeAeadKeyFormat.class) {
            @Override
            public void validateKeyFormat(MessageLite format) {
            }

            @Override
            public MessageLite parseKeyFormat(ByteString byteString) {
                return KmsEnvelopeAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public Object createKey(MessageLite format) {
                KmsEnvelopeAeadKeyFormat keyFormat = (KmsEnvelopeAeadKeyFormat) format;
                GeneratedMessageLite.Builder newBuilder = KmsEnvelopeAeadKey.newBuilder();
                // copyOnWrite makes builder.instance a private mutable copy, so it must come
                // before each direct setter call on that instance.
                newBuilder.copyOnWrite();
                KmsEnvelopeAeadKey.setParams((KmsEnvelopeAeadKey) newBuilder.instance, keyFormat);
                newBuilder.copyOnWrite();
                KmsEnvelopeAeadKey.setVersion((KmsEnvelopeAeadKey) newBuilder.instance, 0);
                return (KmsEnvelopeAeadKey) newBuilder.build();
            }
        };
    }

    @Override
    public KeyData.KeyMaterialType getKeyMaterialType() {
        // REMOTE means the stored key holds only the KEK URI and the template, not secret bytes.
        return KeyData.KeyMaterialType.REMOTE;
    }

    @Override
    public MessageLite parseKey(ByteString byteString) {
        return KmsEnvelopeAeadKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(MessageLite result) throws GeneralSecurityException {
        // Any version other than 0 is rejected with a GeneralSecurityException.
        Validators.validateVersion(((KmsEnvelopeAeadKey) result).getVersion(), 0);
    }

    @Override
    public String getTypeUrl() {
        // This URL identifies the key type in stored keysets, so it must match the value written
        // with existing keys.
        return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    }
}
