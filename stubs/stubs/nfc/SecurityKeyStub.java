/*
 * transceive hands every frame to answer, which collects request chunks in request until the end
 * chunk. The end chunk makes handle check the frame's length, type and checksum and run the
 * command. Its reply is kept in reply, and the 51 reads give it out 100 bytes at a time, then the
 * remainder, with replyRead marking the place.
 */
package stubs.nfc;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Stands in for the security key, an NFC-A token (a device: no JVM host has one). It answers what
 * app.nfc.BindIdFormatter.sendCommand and app.nfc.NfcProtocol send through NfcA.transceive: the
 * request written in chunks (54 43 / 54 45), the reply read back in chunks (51 4C / 51 43 / 51 45),
 * each a frame AA LL LL CS TT SS data. It keeps what it is written: hello (00) answers "HELLO"
 * until bound, then its 16-byte hardware id; bind (01) with a user id answers that id and a new
 * P-256 public key, and the acknowledgement (03) binds it to that user; unbind (02) needs the bound
 * user; encrypt (07) and decrypt (09) take the bound user's id followed by the data and use an AES
 * key made at binding, which never leaves the token. A refused command answers sub-command 0F, an
 * unknown one a single byte. {@link #intent()} is what the tag dispatch hands to the activity in
 * front when the token is held to the phone.
 */
public final class SecurityKeyStub extends INfcTag.Stub {
    /** TagTechnology.NFC_A */
    private static final int NFC_A = 1;
    private static final byte[] HELLO = "HELLO".getBytes(StandardCharsets.US_ASCII);

    private final SecureRandom random = new SecureRandom();
    private final byte[] hardwareId = new byte[16];
    private final byte[] tagId = new byte[7];
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private byte[] reply = new byte[0];
    private int replyRead;
    private String pendingUser;
    private String boundUser;
    private SecretKey secret;

    public SecurityKeyStub() {
        random.nextBytes(hardwareId);
        random.nextBytes(tagId);
    }

    /** The tag as the NFC service reports it: NFC-A, served by this token. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Tag tag = new Tag(tagId, new int[]{NFC_A}, new Bundle[]{nfcA}, 1, 0L, this);
        // Robolectric's BasicTagTechnology.connect() marks itself connected without the tag; the
        // tag says NFC-A is connected, as the NFC service records once connect() went through.
        tag.setConnectedTechnology(NFC_A);
        return tag;
    }

    /** The intent that the tag dispatch delivers to the activity in front. */
    public Intent intent() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_ID, tagId);
    }

    /** The token's hardware id, as hello answers it once bound (hex). */
    public String hardwareId() {
        StringBuilder hex = new StringBuilder();
        for (byte b : hardwareId) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The user id the token is bound to, or null. */
    public synchronized String boundUser() {
        return boundUser;
    }

    @Override
    public synchronized TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        // Every exchange reports RESULT_SUCCESS, and the handle and raw flag are ignored; the NFC
        // service can also answer a lost tag or a failed exchange, which never happens here.
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(data));
    }

    private byte[] answer(byte[] d) {
        if (d.length >= 3 && d[0] == 0x54 && d[1] == 0x43) {
            request.write(d, 3, d.length - 3);
            return new byte[]{0x54, 0x43};
        }
        if (d.length >= 3 && d[0] == 0x54 && d[1] == 0x45) {
            request.write(d, 3, Math.min(d[2] & 0xff, d.length - 3));
            reply = handle(request.toByteArray());
            request.reset();
            replyRead = 0;
            return new byte[]{0x54, 0x45};
        }
        if (d.length >= 2 && d[0] == 0x51 && d[1] == 0x4C) {
            return new byte[]{0x51, 0x4C, (byte) (reply.length >> 8), (byte) reply.length};
        }
        if (d.length >= 2 && d[0] == 0x51 && d[1] == 0x43 && replyRead + 100 <= reply.length) {
            replyRead += 100;
            return concat(new byte[]{0x51, 0x43, 0x64}, Arrays.copyOfRange(reply, replyRead - 100, replyRead));
        }
        if (d.length >= 2 && d[0] == 0x51 && d[1] == 0x45) {
            byte[] rest = Arrays.copyOfRange(reply, replyRead, reply.length);
            return concat(new byte[]{0x51, 0x45, (byte) rest.length}, rest);
        }
        return new byte[]{0x6D, 0x00};
    }

    /** One request frame AA LL LL CS 01 SS data, one reply frame (or a single byte). */
    private byte[] handle(byte[] f) {
        if (f.length < 6 || f[0] != (byte) 0xAA || f[4] != 0x01 || ((f[1] & 0xff) << 8 | (f[2] & 0xff)) != f.length - 3) {
            return new byte[]{0x20};
        }
        byte[] data = Arrays.copyOfRange(f, 6, f.length);
        int sum = 0x01 + f[5];
        for (byte b : data) {
            sum += b;
        }
        if ((byte) sum != f[3]) {
            return new byte[]{0x20};
        }
        try {
            switch (f[5]) {
                case 0x00:
                    return frame(0x08, boundUser == null ? HELLO : hardwareId);
                case 0x01:
                    if (boundUser != null) {
                        return frame(0x0F, null);
                    }
                    pendingUser = new String(data, StandardCharsets.US_ASCII);
                    return frame(0x01, concat(hardwareId, newKeys()));
                case 0x03:
                    if (pendingUser == null || !pendingUser.equals(new String(data, StandardCharsets.US_ASCII))) {
                        return frame(0x0F, null);
                    }
                    boundUser = pendingUser;
                    pendingUser = null;
                    return frame(0x00, null);
                case 0x02:
                    if (boundUser == null || !boundUser.equals(new String(data, StandardCharsets.US_ASCII))) {
                        return frame(0x0F, null);
                    }
                    boundUser = null;
                    secret = null;
                    return frame(0x00, null);
                case 0x07:
                    return frame(0x05, crypt(Cipher.ENCRYPT_MODE, afterUser(data)));
                case 0x09:
                    return frame(0x06, crypt(Cipher.DECRYPT_MODE, afterUser(data)));
                default:
                    return new byte[]{0x20};
            }
        } catch (GeneralSecurityException | IllegalStateException refused) {
            return frame(0x0F, null);
        }
    }

    /** A key pair and secret for a new binding; answers the 65-byte uncompressed public key. */
    private byte[] newKeys() throws GeneralSecurityException {
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"), random);
        ECPublicKey pub = (ECPublicKey) ec.generateKeyPair().getPublic();
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(256, random);
        secret = aes.generateKey();
        return concat(new byte[]{0x04}, concat(fixed32(pub.getW().getAffineX().toByteArray()),
                fixed32(pub.getW().getAffineY().toByteArray())));
    }

    /** The data after the bound user's id, which must lead it. */
    private byte[] afterUser(byte[] data) {
        byte[] user = boundUser == null ? null : boundUser.getBytes(StandardCharsets.US_ASCII);
        if (user == null || data.length < user.length || !Arrays.equals(user, Arrays.copyOf(data, user.length))) {
            throw new IllegalStateException("not the bound user");
        }
        return Arrays.copyOfRange(data, user.length, data.length);
    }

    /** AES-GCM with the binding's key: 12-byte IV, then the cipher text. */
    private byte[] crypt(int mode, byte[] in) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            aes.init(mode, secret, new GCMParameterSpec(128, iv));
            return concat(iv, aes.doFinal(in));
        }
        if (in.length < 12) {
            throw new IllegalStateException("too short");
        }
        aes.init(mode, secret, new GCMParameterSpec(128, in, 0, 12));
        return aes.doFinal(in, 12, in.length - 12);
    }

    /** Reply frame AA LL LL CS 03 SS data; the checksum adds type, sub-command and data. */
    private static byte[] frame(int sub, byte[] data) {
        byte[] d = data == null ? new byte[0] : data;
        int sum = 0x03 + sub;
        for (byte b : d) {
            sum += b;
        }
        int len = d.length + 3;
        return concat(new byte[]{(byte) 0xAA, (byte) (len >> 8), (byte) len, (byte) sum, 0x03, (byte) sub}, d);
    }

    private static byte[] fixed32(byte[] n) {
        byte[] out = new byte[32];
        int len = Math.min(n.length, 32);
        System.arraycopy(n, n.length - len, out, 32 - len, len);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    // The rest of the tag service: one NFC-A tag, always present, no NDEF.

    @Override
    public int connect(int handle, int technology) {
        // Any handle and any technology connect with 0 here, where the NFC service refuses a
        // technology that the tag does not list.
        return 0;
    }

    @Override
    public int reconnect(int handle) {
        return 0;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{NFC_A};
    }

    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public boolean isPresent(int handle) {
        // The token never leaves the field here, so a tag lost in the middle of an exchange cannot
        // be reproduced.
        return true;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        return -1;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return -1;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return -1;
    }

    @Override
    public Tag rediscover(int handle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        // The timeout passed in is dropped and getTimeout always gives 8000, unlike the service,
        // which keeps the value set for each technology.
        return 0;
    }

    @Override
    public int getTimeout(int technology) {
        return 8000;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
