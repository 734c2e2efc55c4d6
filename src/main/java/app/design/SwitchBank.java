/*
 * Holds twenty-four on/off actuators, one per channel number from 5100 to 7400 in steps of 100,
 * and exposes some of them as named pallet-workflow flags. The constructor gathers all of them
 * into one array and attaches them to this bank; the Persistent methods then load, reset and check
 * dirtiness of the whole array through ActuatorSet's bulk helpers. The named setters and getters
 * each touch a single channel directly, and the setters that ignore their argument can only switch
 * their channel on, so clearing those flags takes reset or a load.
 */
package app.design;

import app.hardware.Actuator;
import app.hardware.ActuatorSet;
import app.hardware.Persistent;
import app.hardware.SaveFile;

public final class SwitchBank implements Persistent
{
    private Actuator channel5100 = new Actuator(5100);
    private Actuator channel5200 = new Actuator(5200);
    private Actuator channel5300 = new Actuator(5300);
    private Actuator channel5400 = new Actuator(5400);
    private Actuator channel5500 = new Actuator(5500);
    private Actuator channel5600 = new Actuator(5600);
    private Actuator channel5700 = new Actuator(5700);
    private Actuator channel5800 = new Actuator(5800);
    private Actuator channel5900 = new Actuator(5900);
    private Actuator channel6000 = new Actuator(6000);
    private Actuator channel6100 = new Actuator(6100);
    private Actuator channel6200 = new Actuator(6200);
    private Actuator channel6300 = new Actuator(6300);
    private Actuator channel6400 = new Actuator(6400);
    private Actuator channel6500 = new Actuator(6500);
    private Actuator channel6600 = new Actuator(6600);
    private Actuator channel6700 = new Actuator(6700);
    private Actuator channel6800 = new Actuator(6800);
    private Actuator channel6900 = new Actuator(6900);
    private Actuator channel7000 = new Actuator(7000);
    private Actuator channel7100 = new Actuator(7100);
    private Actuator channel7200 = new Actuator(7200);
    private Actuator channel7300 = new Actuator(7300);
    private Actuator channel7400 = new Actuator(7400);
    /**
     * Lists the channels in numeric order; this array is what every bulk ActuatorSet call
     * receives, together with the index in loadAt.
     */
    private ActuatorSet[] actuators;

    public SwitchBank()
    {
        this.actuators =
            new ActuatorSet[]
                {
                    channel5100, channel5200, channel5300, channel5400, channel5500, channel5600,
                    channel5700, channel5800, channel5900, channel6000, channel6100, channel6200,
                    channel6300, channel6400, channel6500, channel6600, channel6700, channel6800,
                    channel6900, channel7000, channel7100, channel7200, channel7300, channel7400
                };
        // Runs after the array is complete, so all twenty-four channels are handed over together.
        ActuatorSet.attachAll(this.actuators, this);
    }

    public final void setLoadDone(boolean checked)
    {
        // isPackagingComplete reads this same channel, so marking the load done reports packaging
        // complete.
        channel5100.setChecked(checked);
    }

    public final boolean isPackagingComplete()
    {
        return channel5100.isChecked();
    }

    public final void openChannel5500(boolean dummy)
    {
        channel5500.setChecked(true); // always switched on, whatever the argument
    }

    /**
     * Set when a file stored the load already scaled; only loading the file switches it on.
     */
    public final boolean isLoadScaled()
    {
        return channel5500.isChecked();
    }

    public final void setDone(boolean dummy)
    {
        channel5600.setChecked(true); // always switched on, whatever the argument
    }

    public final void setAnalysisFlag(boolean dummy)
    {
        channel5900.setChecked(true); // always switched on, whatever the argument
    }

    public final void setPalletDone(boolean checked)
    {
        // isComplete reads this same channel6000, so pallet done and complete are one flag.
        channel6000.setChecked(checked);
    }

    public final boolean isComplete()
    {
        return channel6000.isChecked();
    }

    public final void setStackingDone(boolean checked)
    {
        // isShippingComplete reads this same channel7200, so stacking done and shipping complete
        // are one flag.
        channel7200.setChecked(checked);
    }

    public final boolean isShippingComplete()
    {
        return channel7200.isChecked();
    }

    public final void setPalletReady(boolean dummy)
    {
        channel7400.setChecked(true); // always switched on, whatever the argument
    }

    public final boolean isPalletReady()
    {
        // Within this class only setPalletReady writes channel7400, and it can only set it to
        // true.
        return channel7400.isChecked();
    }

    public final void setActive(boolean checked)
    {
        channel5200.setChecked(checked);
    }

    public final boolean isActive()
    {
        return channel5200.isChecked();
    }

    public final boolean isAutoLocated()
    {
        // This class has no setter for channel5300; its value comes through the bulk ActuatorSet
        // calls.
        return channel5300.isChecked();
    }

    @Override
    public final void loadFrom(SaveFile source)
    {
        // Hands the whole array to ActuatorSet, so every channel, including those with no accessor
        // here, is read from source.
        ActuatorSet.loadAll(this.actuators, source);
    }

    @Override
    public final void reset()
    {
        ActuatorSet.resetAll(this.actuators);
    }

    @Override
    public final boolean isDirty()
    {
        // True when ActuatorSet finds any channel dirty, so changing a single flag makes the whole
        // bank report dirty.
        return ActuatorSet.anyDirty(this.actuators);
    }

    @Override
    public final boolean loadAt(int i, SaveFile source)
    {
        // Returns whatever loadAllAt reports for position i; the bank adds no checks of its own.
        return ActuatorSet.loadAllAt(this.actuators, i, source);
    }
}
