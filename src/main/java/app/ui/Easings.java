/*
 * Holds shared easing instances that map a progress value to an eased value with power curves.
 * PowerEase speeds up and then slows down around the midpoint, PowerEaseIn raises progress to the
 * exponent, and PowerEaseOut mirrors that curve. The three EaseBase classes carry no state or
 * behaviour.
 */
package app.ui;

public abstract class Easings {
    public static EaseBase baseEase = new EaseBase();
    public static EaseBase altEaseOne = new EaseAltOne();
    public static EaseBase altEaseTwo = new EaseAltTwo();

    public static PowerEase quadInOut = new PowerEase(2);
    public static PowerEase quadIn = new PowerEaseIn(2);
    public static PowerEase quadOut = new PowerEaseOut(2);
    public static PowerEase cubicInOut = new PowerEase(3);
    public static PowerEase cubicIn = new PowerEaseIn(3);
    public static PowerEase cubicOut = new PowerEaseOut(3);
    public static PowerEase quartInOut = new PowerEase(4);
    public static PowerEase quartIn = new PowerEaseIn(4);
    public static PowerEase quartOut = new PowerEaseOut(4);
    public static PowerEase quintInOut = new PowerEase(5);
    public static PowerEase quintIn = new PowerEaseIn(5);
    public static PowerEase quintOut = new PowerEaseOut(5);

    public static class EaseBase {
        public EaseBase() {
        }
    }

    public static class EaseAltOne extends EaseBase {
        public EaseAltOne() {
            super();
        }
    }

    public static class EaseAltTwo extends EaseBase {
        public EaseAltTwo() {
            super();
        }
    }

    public static class PowerEase {
        final int exponent;

        public PowerEase(int exponent) {
            this.exponent = exponent;
        }

        public float ease(float progress) {
            // First half: double the progress, raise it, halve it; exponent 2 at progress 0.25
            // gives 0.5² / 2 = 0.125.
            if (progress <= 0.5F)
                return (float) Math.pow(2.0F * progress, exponent) / 2.0F;
            // The divisor's sign keeps the second half rising for either parity: exponent 2 at
            // 0.75 gives 1 + 0.25 / −2 = 0.875, exponent 3 gives 1 + (−0.125) / 2 = 0.9375.
            return 1.0F + (float) Math.pow(2.0F * (progress - 1.0F), exponent) / (exponent % 2 == 0 ? -2 : 2);
        }
    }

    public static class PowerEaseIn extends PowerEase {
        public PowerEaseIn(int exponent) {
            super(exponent);
        }

        @Override
        public float ease(float progress) {
            return (float) Math.pow(progress, exponent);
        }
    }

    public static class PowerEaseOut extends PowerEase {
        public PowerEaseOut(int exponent) {
            super(exponent);
        }

        @Override
        public float ease(float progress) {
            // Even exponents make (progress − 1)^n non-negative, so it is negated; exponent 2 at
            // 0.5 gives 1 − 0.25 = 0.75.
            return 1.0F + (float) Math.pow(progress - 1.0F, exponent) * (exponent % 2 == 0 ? -1 : 1);
        }
    }
}
