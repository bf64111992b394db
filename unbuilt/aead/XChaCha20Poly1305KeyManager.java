/*
 * Manages XChaCha20-Poly1305 symmetric keys. New keys get version 0 and 32 random bytes from
 * Tink's Random. validateKey rejects any other version or key length. The primitive factory passes
 * the raw key bytes to Tink's subtle XChaCha20Poly1305, which serves as the Aead. Parsing of keys
 * and formats uses an empty extension registry, and the format carries nothing that createKey
 * reads.
 */
package aead;

import com.google.crypto.tink.subtle.Random;
import com.google.crypto.tink.subtle.Validators;
import com.google.crypto.tink.subtle.XChaCha20Poly1305;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import proto.KeyData;
import proto.XChaCha20Poly1305Key;
import proto.XChaCha20Poly1305KeyFormat;

import protolite.ByteString;
import protolite.ExtensionRegistryLite;
import protolite.GeneratedMessageLite;
import protolite.MessageLite;

public class XChaCha20Poly1305KeyManager extends crypto.KeyTypeManager {
    public XChaCha20Poly1305KeyManager() {
        super(XChaCha20Poly1305Key.class, new crypto.KeyTypeManager.PrimitiveFactory(crypto.Aead.class) {
            @Override
            public Object getPrimitive(Object result) throws InvalidKeyException {
                XChaCha20Poly1305Key key = (XChaCha20Poly1305Key) result;
                // The key bytes are used exactly as stored, so an unvalidated key of the wrong
                // length is only caught by the XChaCha20Poly1305 constructor, which throws
                // InvalidKeyException.
                return new XChaCha20Poly1305(key.getKeyValue().toByteArray());
            }
        });
    }

    @Override
    public crypto.KeyTypeManager.KeyFactory<XChaCha20Poly1305KeyFormat, XChaCha20Poly1305Key> getKeyFactory() {
        return new crypto.KeyTypeManager.KeyFactory(XChaCha20Poly1305KeyFormat.class) {
            @Override
            public void validateKeyFormat(MessageLite format) {
            }

            @Override
            public MessageLite parseKeyFormat(ByteString byteString) {
                return XChaCha20Poly1305KeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public Object createKey(MessageLite format) {
                GeneratedMessageLite.Builder newBuilder = XChaCha20Poly1305Key.newBuilder();
                // copyOnWrite must precede each direct write to builder.instance so that the
                // builder's own copy is the one changed.
                newBuilder.copyOnWrite();
                XChaCha20Poly1305Key.setVersion((XChaCha20Poly1305Key) newBuilder.instance, 0);
                // 32 bytes is a 256-bit key, matching the length that validateKey requires.
                byte[] keyBytes = Random.randBytes(32);
                // The whole array is copied, from offset 0 through keyBytes.length.
                ByteString bs = ByteString.copyFrom(keyBytes, 0, keyBytes.length);
                newBuilder.copyOnWrite();
                XChaCha20Poly1305Key.setKeyValue((XChaCha20Poly1305Key) newBuilder.instance, bs);
                return (XChaCha20Poly1305Key) newBuilder.build();
            }
        };
    }

    @Override
    public KeyData.KeyMaterialType getKeyMaterialType() {
        // SYMMETRIC means the secret bytes are stored in the key itself.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }

    @Override
    public MessageLite parseKey(ByteString byteString) {
        return XChaCha20Poly1305Key.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(MessageLite key) throws GeneralSecurityException {
        XChaCha20Poly1305Key result = (XChaCha20Poly1305Key) key;
        Validators.validateVersion(result.getVersion(), 0);
        // For example, a 16-byte key value fails here even when its version is 0.
        if (result.getKeyValue().size() != 32) {
            throw new GeneralSecurityException("invalid XChaCha20Poly1305Key: incorrect key length");
        }
    }

    @Override
    public String getTypeUrl() {
        return "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
    }
}
