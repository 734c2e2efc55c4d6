/*
 * Looks up a stored activation code for a machine id and turns the result into a status and a
 * remaining time through the manager. verify derives two names from the machine id through
 * secondaryCipher. One names the stored code. The other, taken from the id XORed with a fixed
 * mask, names a preference flag that blocks the id unless the id appears in the passed list. When
 * the id is not blocked, verify resolves a registry path under Software, reads the code from the
 * registry or else from user preferences, and wraps it in an ActivationKey. applyMasks copies
 * serial into machineId, so serial must already be filled before it is called.
 */
package app.license;

import java.util.prefs.Preferences;

   final  class LicenseCheck {
            boolean hasCode;
            long machineId;
            String valueName;
            String hardwareId;
            long serial;
            boolean readOk;
            ActivationKey activation;
            int status;
            long remaining;
            private ActivationManager manager;

        LicenseCheck(ActivationManager mgr, int statusArg) {
            manager = mgr;
            hasCode = false;
            machineId = 0L;
            status = 0;
            // Stays -1 until a verify call gets past its early return.
            remaining = -1L;
            activation = null;
        }

        // Takes the machine id from the serial that was read and verifies it against the given keys.
        final void applyMasks(long[] masks) {
            machineId = serial;
            verify(masks);
        }

        final void verify(long[] revokedKeys) {
            // With neither a code nor a machine id, verify leaves status and remaining unchanged.
            if (!hasCode && machineId == 0L) return;

            hardwareId = ActivationManager.encodeKey(machineId);
            valueName = ActivationManager.encodeToken(manager.secondaryCipher.encode(machineId));

            // The masked id yields a different preference name from valueName, so the block flag
            // and the code are stored separately.
            long hashedMachineId = machineId ^ 0x6550f07d78c7bd66L;
            String flagPath = ActivationManager.encodeToken(manager.secondaryCipher.encode(hashedMachineId));
            String flagValue = Preferences.userRoot().get(flagPath, "");
            // A stored flag blocks the key unless the key is found in the given list
            boolean isBlocked = flagValue.length() > 0;
            if (flagValue.length() > 0 && revokedKeys.length > 0) {
                for (int idx = 0; idx < revokedKeys.length; idx++) {
                    if (machineId == revokedKeys[idx]) {
                        isBlocked = false;
                        // A listed id is unblocked here and handed to saveKeyFlag before the
                        // registry lookup below.
                        manager.saveKeyFlag(machineId);
                        break;
                    }
                }
            }
            // Status 6 marks a blocked id. The registry and the code are then never read, but
            // remaining is still computed below.
            if (isBlocked) {
                status = 6;
                System.out.println("is blocked");
            }
            if (!isBlocked) {
                // insureRegistryKey yields null when nothing is found, and otherwise a name that
                // is appended to the path.
                manager.registryKey = manager.insureRegistryKey("", "Software");
                String company = null;
                // When Software is not found, the path is created and company stays null, so no
                // code is read on this pass.
                if (manager.registryKey == null) {
                    manager.createRegistryPath("Software\\AcmeWorks");
                    manager.createRegistryPath(ActivationManager.registryPath);
                    manager.registryKey = ActivationManager.registryPath;
                } else {
                    company = manager.insureRegistryKey(manager.registryKey, "AcmeWorks");
                    if (company == null) {
                        manager.registryKey = manager.registryKey + "\\" + "AcmeWorks" + "\\" + ActivationManager.productName;
                        manager.createRegistryPath(manager.registryKey);
                    } else {
                        manager.registryKey = manager.registryKey + "\\" + company;
                        // company is reused to hold the product subkey name. A code is read only
                        // when both the company and product lookups returned names.
                        company = manager.insureRegistryKey(manager.registryKey, ActivationManager.productName);
                        if (company == null) {
                            manager.registryKey = manager.registryKey + "\\" + ActivationManager.productName;
                        } else {
                            manager.registryKey = manager.registryKey + "\\" + company;
                        }
                    }
                }
                if (company != null) {
                    String keyCode = ActivationManager.readRegistryValue(manager.registryKey, valueName);
                    if (keyCode == null || keyCode.length() == 0) {
                        // When the registry has no value, the same name is tried in user
                        // preferences.
                        keyCode = Preferences.userRoot().get(valueName, "");
                    }
                    if (keyCode == null || keyCode.length() == 0) {
                        // With no stored code, the status comes from loadSavedInvoice.
                        status = manager.loadSavedInvoice();
                    } else {
                        String trimmed = keyCode.trim();
                        if (trimmed.length() > 0) {
                            // The code is listed before it is validated, so rejected codes appear
                            // as well.
                            manager.activationList.add("Activation code = " + trimmed);
                            activation = new ActivationKey(manager, this, trimmed);
                            if (activation.isValid()) {
                                // The expiration value is read only for a valid key. Status 1
                                // needs that value to exist; without it the status keeps its prior
                                // value.
                                String expiryStr = ActivationManager.readRegistryValue(manager.registryKey, "expiration");
                                if (expiryStr != null) {
                                    status = 1;
                                    activation.extendExpiry(expiryStr);
                                }
                            }
                        } else {
                            // Status 2 marks a stored code that is only whitespace.
                            status = 2;
                        }
                    }
                }
            }
            // activation may still be null here, for example after a block or a missing code.
            remaining = manager.remainingTime(status, activation);
        }
    }
