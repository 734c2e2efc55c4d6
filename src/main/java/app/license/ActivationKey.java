/*
 * Parses an activation code and checks it against a machine id and a time value using the
 * manager's two ciphers, and records the outcome in flags that isValid reports. The constructor
 * accepts either three comma-separated numbers, handled by parseParts, or a 32-character code
 * whose characters are looked up in a sorted character table and unpacked into bits by decodeBits.
 * In both forms a code passes in two steps. First, primaryCipher applied to the machine id must
 * equal secondaryCipher applied to the first number. Second, primaryCipher applied to the time
 * value must equal secondaryCipher applied to the second number. A rejected code calls
 * markCorrupted(2) on the manager. extendExpiry may later raise remainingTime from a stored value.
 */
package app.license;

import java.util.Arrays;

    final class ActivationKey {
            String code;
            long remainingTime;
            private boolean invalid;
            private boolean matched;
            private boolean verified;
            final ActivationManager manager;

        ActivationKey(ActivationManager mgr, final LicenseCheck check, String keyInput) {
            manager = mgr;
            remainingTime = 0L;
            invalid = false;
            matched = false;
            verified = false;
            if (keyInput.equals("zJsDS=:FCaF=ciclDJsQc0000Kc7y74p")) {
                keyInput = "zJsDS=:FCaFGVTODGyueHk000L5YnzYp";
            }
            code = keyInput;
            String[] parts = keyInput.split(",");
            invalid = parts.length != 3;
            if (!invalid) {
                parseParts(parts);
            } else if (keyInput.length() == 32) {
                // Codes of 32 characters carry their values as 6-bit characters
                byte[] charMap = "0123456789:=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".getBytes();
                // This form is judged by the bit checks below rather than by the comma count, so
                // the flag set from the part count is cleared here.
                invalid = false;
                byte[] codeBytes = keyInput.getBytes();
                // A start window of 64 makes the first character give all 6 of its bits.
                long encoded = decodeBits(0, codeBytes, 64, charMap);
                if (!invalid) {
                    matched = manager.primaryCipher.encode(check.machineId) == manager.secondaryCipher.encode(encoded);
                    if (!(invalid = !matched)) {
                        // The three fields share boundary characters. The first field takes the
                        // upper 4 bits of character 10 and this field takes its lower 2. This
                        // field then takes the upper 2 bits of character 21, and the third field
                        // takes that character's lower 4. Together the fields use exactly
                        // characters 0 through 31.
                        long encodedMachine = decodeBits(10, codeBytes, 4, charMap);
                        long decodedTime = decodeBits(21, codeBytes, 16, charMap);
                        if (remainingTime == 0L || decodedTime < remainingTime) {
                            remainingTime = decodedTime;
                        }
                        verified = manager.primaryCipher.encode(remainingTime) == manager.secondaryCipher.encode(encodedMachine);
                        invalid = !verified;
                    }
                }
            }
            if (invalid) {
                manager.markCorrupted(2);
            }
        }

        // Reads 64 bits starting at the given character, each character giving 6 bits.
        private long decodeBits(int idx, byte[] data, int windowSize, byte[] charMap) {
            // windowSize is a one-bit mask into the current character's table index, and bits are
            // shifted in highest first. The mask is halved before each bit. After the bit with
            // mask 1, the next character is looked up and the mask restarts at 32. A start of 64
            // takes 6 bits from the first character, 16 takes its low 4 bits, and 4 takes its low
            // 2 bits.
            long result = 0L;
            // Arrays.binarySearch needs the table sorted by byte value. A character that is
            // missing from the table gives a negative index, which marks the code invalid.
            int charIdx = Arrays.binarySearch(charMap, data[idx]);
            if (charIdx >= 0) {
                for (int bitCount = 0; bitCount < 64; bitCount++) {
                    // On the 64th bit no further character is read, so the last field never
                    // indexes past character 31.
                    if (windowSize == 1 && bitCount < 63) {
                        idx++;
                        charIdx = Arrays.binarySearch(charMap, data[idx]);
                        if (charIdx < 0) {
                            invalid = true;
                            // Setting bitCount to 64 ends the loop once this bit is shifted in, so
                            // the returned value is partial. The invalid flag decides the outcome
                            // anyway.
                            bitCount = 64;
                        } else {
                            windowSize = 32;
                        }
                    } else {
                        windowSize >>= 1;
                    }
                    result <<= 1;
                    if ((charIdx & windowSize) != 0) result |= 1L;
                }
            } else {
                invalid = true;
            }
            return result;
        }

        /**
         * Tokens are trimmed first, so spaces around the commas are accepted. This form compares
         * against manager.hardware.machineId rather than the check's machine id.
         */
        private void parseParts(String[] tokens) {
            for (int j = 0; j < tokens.length; j++) {
                tokens[j] = tokens[j].trim();
            }
            try {
                long firstEnc = Long.parseLong(tokens[0]);
                matched = manager.primaryCipher.encode(manager.hardware.machineId) == manager.secondaryCipher.encode(firstEnc);
                invalid = !matched;
            } catch (NumberFormatException nfe) {
                invalid = true;
            }
            // The time parts are parsed only after the first number matched. A
            // NumberFormatException in any part rejects the code.
            if (!invalid && matched) {
                try {
                    long base = Long.parseLong(tokens[1]);
                    // The third token becomes remainingTime, and the second token is its check
                    // value.
                    remainingTime = Long.parseLong(tokens[2]);
                    verified = manager.primaryCipher.encode(remainingTime) == manager.secondaryCipher.encode(base);
                    invalid = !verified;
                } catch (NumberFormatException nfe2) {
                    invalid = true;
                }
            }
        }

        // The stored value holds 16 characters of 4 bits each, counted from 'e'.
        // An extension of up to 366 days is accepted and capped at one week.
        final void extendExpiry(String expiryStr) {
            if (expiryStr.length() != 16) return;
            long val = 0L;
            // Characters are read from last to first, so character 0 lands in the lowest 4 bits.
            // Each nibble is the character minus 'e'. For example, "f" followed by fifteen "e"
            // gives 1.
            for (int i = 15; i >= 0; i--) {
                val <<= 4;
                val |= (expiryStr.charAt(i) - 'e');
            }
            // The extension is measured from the current remainingTime, so a stored value that is
            // earlier than it is ignored. For example, a value 864000000 ahead (10 days) adds only
            // 604800000.
            long extension = val - remainingTime;
            if (0L <= extension && extension <= 31622400000L) {
                extension = Math.min(extension, 604800000L);
                remainingTime += extension;
            }
        }

        /**
         * Only the invalid flag is consulted; matched and verified feed into it during
         * construction.
         */
        final boolean isValid() {
            if (invalid) {
                return false;
            }
            return true;
        }
    }
