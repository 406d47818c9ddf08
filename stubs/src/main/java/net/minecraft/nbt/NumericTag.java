// Stand-in for Minecraft's NumericTag: an immutable number tag written in SNBT with its type suffix.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    protected abstract String suffix();

    public int getAsInt() {
        // Truncates toward zero (-1.5 gives -1), where the game's DoubleTag and FloatTag floor
        // (-2).
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return getAsNumber() + suffix();
    }
}
