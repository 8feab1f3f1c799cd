/*
 * Holds tag byte sequences as shared one- or two-byte arrays, plus two single-byte masks. Every
 * two-byte entry begins with a byte whose low five bits are all set (0x9F, 0x5F, 0xDF or 0xBF),
 * and no one-byte entry does. So (first & 0x1F) == 0x1F tells a reader whether a second byte
 * follows. The fields are public, static and not final, so a write to any element is seen by every
 * user.
 */
package app.qrcode;

public class EncodedTables {
    /**
     * (byte) 0x9f is -97 as a Java byte. Compare it against input bytes as bytes, or mask both
     * sides with 0xFF; an int literal 0x9f (159) never equals the byte.
     */
    public static byte[] TAG_9F26 ={(byte) 0x9f, (byte) 0x26};
    public static byte[] TAG_9F42 ={(byte) 0x9f, (byte) 0x42};
    public static byte[] TAG_9F44 ={(byte) 0x9f, (byte) 0x44};
    public static byte[] TAG_9F05 ={(byte) 0x9f, (byte) 0x05};
    public static byte[] TAG_5F25 ={(byte) 0x5f, (byte) 0x25};
    public static byte[] TAG_5F24 ={(byte) 0x5f, (byte) 0x24};
    /**
     * One-byte entries start here. Each of these bytes has some of its low five bits clear; for
     * example, 0x94 & 0x1F is 0x14, so no second byte is expected.
     */
    public static byte[] TAG_94 ={(byte) 0x94};
    /**
     * 0x4F has its low four bits set but not the fifth: 0x4F & 0x1F is 0x0F, so it still stands
     * alone.
     */
    public static byte[] TAG_4F ={(byte) 0x4f};
    public static byte[] TAG_82 ={(byte) 0x82};
    public static byte[] TAG_50 ={(byte) 0x50};
    public static byte[] TAG_9F12 ={(byte) 0x9f, (byte) 0x12};
    public static byte[] TAG_5A ={(byte) 0x5a};
    public static byte[] TAG_5F34 ={(byte) 0x5f, (byte) 0x34};
    public static byte[] TAG_87 ={(byte) 0x87};
    public static byte[] TAG_9F3B ={(byte) 0x9f, (byte) 0x3b};
    public static byte[] TAG_9F43 ={(byte) 0x9f, (byte) 0x43};
    public static byte[] TAG_61 ={(byte) 0x61};
    public static byte[] TAG_9F36 ={(byte) 0x9f, (byte) 0x36};
    public static byte[] TAG_9F07 ={(byte) 0x9f, (byte) 0x07};
    public static byte[] TAG_9F08 ={(byte) 0x9f, (byte) 0x08};
    public static byte[] TAG_5F54 ={(byte) 0x5f, (byte) 0x54};
    public static byte[] TAG_8C ={(byte) 0x8c};
    public static byte[] TAG_8D ={(byte) 0x8d};
    public static byte[] TAG_5F20 ={(byte) 0x5f, (byte) 0x20};
    public static byte[] TAG_9F0B ={(byte) 0x9f, (byte) 0x0b};
    public static byte[] TAG_8E ={(byte) 0x8e};
    public static byte[] TAG_8F ={(byte) 0x8f};
    public static byte[] TAG_9F27 ={(byte) 0x9f, (byte) 0x27};
    public static byte[] TAG_9F45 ={(byte) 0x9f, (byte) 0x45};
    public static byte[] TAG_84 ={(byte) 0x84};
    /**
     * 0x9D & 0x1F is 0x1D, one short of 0x1F, so this entry is a single byte.
     */
    public static byte[] TAG_9D ={(byte) 0x9d};
    public static byte[] TAG_73 ={(byte) 0x73};
    public static byte[] TAG_9F49 ={(byte) 0x9f, (byte) 0x49};
    /**
     * 0xBF & 0x1F is 0x1F, so this two-byte entry follows the same rule as the 0x9F ones.
     */
    public static byte[] TAG_BF0C ={(byte) 0xbf, (byte) 0x0c};
    public static byte[] TAG_A5 ={(byte) 0xa5};
    public static byte[] TAG_6F ={(byte) 0x6f};
    public static byte[] TAG_9F4C ={(byte) 0x9f, (byte) 0x4c};
    public static byte[] TAG_9F2D ={(byte) 0x9f, (byte) 0x2d};
    public static byte[] TAG_9F2E ={(byte) 0x9f, (byte) 0x2e};
    public static byte[] TAG_9F2F ={(byte) 0x9f, (byte) 0x2f};
    public static byte[] TAG_9F46 ={(byte) 0x9f, (byte) 0x46};
    public static byte[] TAG_9F47 ={(byte) 0x9f, (byte) 0x47};
    public static byte[] TAG_9F48 ={(byte) 0x9f, (byte) 0x48};
    /**
     * Every second byte in the table has its top bit clear (below 0x80), so a reader that checks
     * that bit stops after two bytes.
     */
    public static byte[] TAG_5F53 ={(byte) 0x5f, (byte) 0x53};
    public static byte[] TAG_9F0D ={(byte) 0x9f, (byte) 0x0d};
    public static byte[] TAG_9F0E ={(byte) 0x9f, (byte) 0x0e};
    public static byte[] TAG_9F0F ={(byte) 0x9f, (byte) 0x0f};
    public static byte[] TAG_9F10 ={(byte) 0x9f, (byte) 0x10};
    public static byte[] TAG_9F11 ={(byte) 0x9f, (byte) 0x11};
    public static byte[] TAG_5F28 ={(byte) 0x5f, (byte) 0x28};
    public static byte[] TAG_5F55 ={(byte) 0x5f, (byte) 0x55};
    public static byte[] TAG_5F56 ={(byte) 0x5f, (byte) 0x56};
    public static byte[] TAG_42 ={(byte) 0x42};
    public static byte[] TAG_90 ={(byte) 0x90};
    public static byte[] TAG_9F32 ={(byte) 0x9f, (byte) 0x32};
    public static byte[] TAG_92 ={(byte) 0x92};
    public static byte[] TAG_5F50 ={(byte) 0x5f, (byte) 0x50};
    public static byte[] TAG_5F2D ={(byte) 0x5f, (byte) 0x2d};
    public static byte[] TAG_9F13 ={(byte) 0x9f, (byte) 0x13};
    public static byte[] TAG_9F14 ={(byte) 0x9f, (byte) 0x14};
    public static byte[] TAG_9F17 ={(byte) 0x9f, (byte) 0x17};
    public static byte[] TAG_9F38 ={(byte) 0x9f, (byte) 0x38};
    public static byte[] TAG_80 ={(byte) 0x80};
    public static byte[] TAG_77 ={(byte) 0x77};
    public static byte[] TAG_5F30 ={(byte) 0x5f, (byte) 0x30};
    public static byte[] TAG_88 ={(byte) 0x88};
    public static byte[] TAG_9F4B ={(byte) 0x9f, (byte) 0x4b};
    public static byte[] TAG_93 ={(byte) 0x93};
    public static byte[] TAG_9F4A ={(byte) 0x9f, (byte) 0x4a};
    public static byte[] TAG_9F1F ={(byte) 0x9f, (byte) 0x1f};
    public static byte[] TAG_9F20 ={(byte) 0x9f, (byte) 0x20};
    /**
     * 0x57 & 0x1F is 0x17. The top bit plays no part in the test, so bytes below 0x80 follow the
     * same rule.
     */
    public static byte[] TAG_57 ={(byte) 0x57};
    public static byte[] TAG_97 ={(byte) 0x97};
    public static byte[] TAG_9F23 ={(byte) 0x9f, (byte) 0x23};
    public static byte[] TAG_70 ={(byte) 0x70};
    public static byte[] TAG_9F61 ={(byte) 0x9f, (byte) 0x61};
    public static byte[] TAG_9F62 ={(byte) 0x9f, (byte) 0x62};
    public static byte[] TAG_9F4D ={(byte) 0x9f, (byte) 0x4d};
    public static byte[] TAG_9F4F ={(byte) 0x9f, (byte) 0x4f};
    /**
     * This is the first of the 0xDF entries. 0xDF & 0x1F is 0x1F, so these entries are two bytes
     * long, like the 0x9F and 0x5F ones.
     */
    public static byte[] TAG_DF4D ={(byte) 0xdf, (byte) 0x4d};
    public static byte[] TAG_9F69 ={(byte) 0x9f, (byte) 0x69};
    public static byte[] TAG_9F63 ={(byte) 0x9f, (byte) 0x63};
    public static byte[] TAG_9F01 ={(byte) 0x9f, (byte) 0x01};
    public static byte[] TAG_9F40 ={(byte) 0x9f, (byte) 0x40};
    public static byte[] TAG_81 ={(byte) 0x81};
    public static byte[] TAG_9F02 ={(byte) 0x9f, (byte) 0x02};
    public static byte[] TAG_9F04 ={(byte) 0x9f, (byte) 0x04};
    public static byte[] TAG_9F03 ={(byte) 0x9f, (byte) 0x03};
    public static byte[] TAG_9F3A ={(byte) 0x9f, (byte) 0x3a};
    public static byte[] TAG_9F06 ={(byte) 0x9f, (byte) 0x06};
    public static byte[] TAG_9F09 ={(byte) 0x9f, (byte) 0x09};
    public static byte[] TAG_5F57 ={(byte) 0x5f, (byte) 0x57};
    public static byte[] TAG_8A ={(byte) 0x8a};
    public static byte[] TAG_9F34 ={(byte) 0x9f, (byte) 0x34};
    public static byte[] TAG_9F22 ={(byte) 0x9f, (byte) 0x22};
    public static byte[] TAG_9F1E ={(byte) 0x9f, (byte) 0x1e};
    public static byte[] TAG_83 ={(byte) 0x83};
    public static byte[] TAG_86 ={(byte) 0x86};
    public static byte[] TAG_9F18 ={(byte) 0x9f, (byte) 0x18};
    public static byte[] TAG_9F15 ={(byte) 0x9f, (byte) 0x15};
    public static byte[] TAG_9F16 ={(byte) 0x9f, (byte) 0x16};
    public static byte[] TAG_9F39 ={(byte) 0x9f, (byte) 0x39};
    public static byte[] TAG_9F33 ={(byte) 0x9f, (byte) 0x33};
    public static byte[] TAG_9F1A ={(byte) 0x9f, (byte) 0x1a};
    public static byte[] TAG_9F1B ={(byte) 0x9f, (byte) 0x1b};
    public static byte[] TAG_9F1C ={(byte) 0x9f, (byte) 0x1c};
    public static byte[] TAG_9F1D ={(byte) 0x9f, (byte) 0x1d};
    public static byte[] TAG_9F35 ={(byte) 0x9f, (byte) 0x35};
    public static byte[] TAG_95 ={(byte) 0x95};
    public static byte[] TAG_98 ={(byte) 0x98};
    public static byte[] TAG_5F2A ={(byte) 0x5f, (byte) 0x2a};
    public static byte[] TAG_5F36 ={(byte) 0x5f, (byte) 0x36};
    public static byte[] TAG_9A ={(byte) 0x9a};
    public static byte[] TAG_99 ={(byte) 0x99};
    public static byte[] TAG_9F3C ={(byte) 0x9f, (byte) 0x3c};
    public static byte[] TAG_9F3D ={(byte) 0x9f, (byte) 0x3d};
    public static byte[] TAG_9F41 ={(byte) 0x9f, (byte) 0x41};
    /**
     * 0x9B and 0x9C mask to 0x1B and 0x1C, still below 0x1F, so both stand alone.
     */
    public static byte[] TAG_9B ={(byte) 0x9b};
    public static byte[] TAG_9F21 ={(byte) 0x9f, (byte) 0x21};
    public static byte[] TAG_9C ={(byte) 0x9c};
    public static byte[] TAG_9F37 ={(byte) 0x9f, (byte) 0x37};
    public static byte[] TAG_9F4E ={(byte) 0x9f, (byte) 0x4e};
    public static byte[] TAG_89 ={(byte) 0x89};
    public static byte[] TAG_91 ={(byte) 0x91};
    public static byte[] TAG_71 ={(byte) 0x71};
    public static byte[] TAG_72 ={(byte) 0x72};
    /**
     * These masks sit among the tags. 0x3F keeps the low six bits and 0x7F the low seven; for
     * example, 0xDF & 0x3F is 0x1F, and 0x9F & 0x7F is 0x1F.
     */
    public static byte MASK_3F =  0x3f;
    /**
     * 0x7F clears only the top bit, so masking (byte) 0x80 with it gives 0.
     */
    public static byte MASK_7F  = 0x7f;
    /**
     * A lookup against a table entry must compare contents, for example with Arrays.equals or
     * ByteBuffer2.matches, because each field is its own array object.
     */
    public static byte[] TAG_DF01 ={(byte) 0xdf, (byte) 0x01};
    public static byte[] TAG_DF11 ={(byte) 0xdf, (byte) 0x11};
    public static byte[] TAG_DF12 ={(byte) 0xdf, (byte) 0x12};
    public static byte[] TAG_DF13 ={(byte) 0xdf, (byte) 0x13};
    public static byte[] TAG_DF14 ={(byte) 0xdf, (byte) 0x14};
    public static byte[] TAG_DF15 ={(byte) 0xdf, (byte) 0x15};
    public static byte[] TAG_DF16 ={(byte) 0xdf, (byte) 0x16};
    public static byte[] TAG_DF17 ={(byte) 0xdf, (byte) 0x17};
    public static byte[] TAG_DF18 ={(byte) 0xdf, (byte) 0x18};
    public static byte[] TAG_DF02 ={(byte) 0xdf, (byte) 0x02};
    public static byte[] TAG_DF03 ={(byte) 0xdf, (byte) 0x03};
    public static byte[] TAG_DF04 ={(byte) 0xdf, (byte) 0x04};
    public static byte[] TAG_DF05 ={(byte) 0xdf, (byte) 0x05};
    public static byte[] TAG_DF06 ={(byte) 0xdf, (byte) 0x06};
    public static byte[] TAG_DF07 ={(byte) 0xdf, (byte) 0x07};
    public static byte[] TAG_DF31 ={(byte) 0xdf, (byte) 0x31};
    public static byte[] TAG_DF69 ={(byte) 0xdf, (byte) 0x69};
    /**
     * Holds the same bytes as TAG_9F63 in a distinct array. Arrays.equals on the two is true while
     * == is false, so a lookup keyed by array identity treats them as different.
     */
    public static byte[] TAG_9F63_ALIAS ={(byte) 0x9f, (byte) 0x63};
    /**
     * Each entry in the 0xB0 to 0xC6 group masks with 0x1F to below 0x1F (0xBE gives 0x1E), so all
     * of them are single bytes.
     */
    public static byte[] TAG_B0 ={(byte) 0xb0};
    public static byte[] TAG_B1 ={(byte) 0xb1};
    public static byte[] TAG_B2 ={(byte) 0xb2};
    public static byte[] TAG_B3 ={(byte) 0xb3};
    public static byte[] TAG_B4 ={(byte) 0xb4};
    public static byte[] TAG_B8 ={(byte) 0xb8};
    public static byte[] TAG_B9 ={(byte) 0xb9};
    public static byte[] TAG_BD ={(byte) 0xbd};
    public static byte[] TAG_BE ={(byte) 0xbe};
    public static byte[] TAG_BA ={(byte) 0xba};
    public static byte[] TAG_BB ={(byte) 0xbb};
    public static byte[] TAG_C5 ={(byte) 0xc5};
    public static byte[] TAG_C6 ={(byte) 0xc6};
    public static byte[] TAG_DF79 ={(byte) 0xdf, (byte) 0x79};
    public static byte[] TAG_DF77 ={(byte) 0xdf, (byte) 0x77};
    public static byte[] TAG_DF78 ={(byte) 0xdf, (byte) 0x78};
    public static byte[] TAG_DF76 ={(byte) 0xdf, (byte) 0x76};
    public static byte[] TAG_DF71 ={(byte) 0xdf, (byte) 0x71};
    public static byte[] TAG_9F79 ={(byte) 0x9f, (byte) 0x79};
    public static byte[] TAG_9F77 ={(byte) 0x9f, (byte) 0x77};
    public static byte[] TAG_9F74 ={(byte) 0x9f, (byte) 0x74};
    public static byte[] TAG_9F78 ={(byte) 0x9f, (byte) 0x78};
    public static byte[] TAG_9F6D ={(byte) 0x9f, (byte) 0x6d};
    public static byte[] TAG_9F51 ={(byte) 0x9f, (byte) 0x51};
    public static byte[] TAG_9F7A ={(byte) 0x9f, (byte) 0x7a};
    public static byte[] TAG_9F7B ={(byte) 0x9f, (byte) 0x7b};
    public static byte[] TAG_DF4F ={(byte) 0xdf, (byte) 0x4f};
    /**
     * Repeats TAG_DF79's bytes in a separate array, so content and identity comparisons disagree
     * just as they do with TAG_9F63_ALIAS.
     */
    public static byte[] TAG_DF79_ALIAS ={(byte) 0xdf, (byte) 0x79};
    /**
     * Entries from here to the end keep the same length rule: 0x9F and 0xDF start two-byte
     * entries.
     */
    public static byte[] TAG_9F66 ={(byte) 0x9f, (byte) 0x66};
    public static byte[] TAG_DF19 ={(byte) 0xdf, (byte) 0x19};
    public static byte[] TAG_DF20 ={(byte) 0xdf, (byte) 0x20};
    public static byte[] TAG_9F5D ={(byte) 0x9f, (byte) 0x5d};
    public static byte[] TAG_9F6C ={(byte) 0x9f, (byte) 0x6c};
    /**
     * A tag added after this one must follow the same rule: its first byte masks to 0x1F exactly
     * when a second byte is given.
     */
    public static byte[] TAG_DF21 ={(byte) 0xdf, (byte) 0x21};
}
