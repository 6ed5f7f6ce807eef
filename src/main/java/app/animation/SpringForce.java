/*
 * Computes a spring's position and velocity after a given elapsed time, using the closed-form
 * solutions of a damped oscillator measured from finalPosition. On its first call, updateValues
 * derives the characteristic roots or the damped frequency. It then picks the overdamped,
 * critically damped or underdamped formula from dampingRatio and writes the result into one reused
 * outputState.
 */
package app.animation;

public final class SpringForce {
    public double dampedAmplitudeA;
    public double dampedAmplitudeB;
    public double dampedFrequency;
    public double rootImaginary;
    public double rootReal;
    /**
     * Used as the undamped angular frequency ω in every formula; sqrt(1500) ≈ 38.73.
     */
    public double stiffness = Math.sqrt(1500.0d);
    public double dampingRatio = 0.5d;
    /**
     * Double.MAX_VALUE marks an unset target, and updateValues throws until a real target is
     * assigned.
     */
    public double finalPosition = Double.MAX_VALUE;
    public boolean initialized = false;
    /**
     * Returned by each updateValues call and overwritten by the next, so callers must copy any
     * values they keep.
     */
    public final SpringMotionState outputState = new SpringMotionState(0);

    public SpringForce() {
    }

    public SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public final SpringMotionState updateValues(double position, double velocity, long timeMillis) {
        // The derived constants are computed only once, so later changes to stiffness or
        // dampingRatio are not picked up unless initialized is cleared.
        if (!this.initialized) {
            if (this.finalPosition != Double.MAX_VALUE) {
                double ratio = this.dampingRatio;
                if (ratio > 1.0d) {
                    double freq = this.stiffness;
                    // For the overdamped case, both roots ω(−ζ ± √(ζ²−1)) are real and negative.
                    this.rootReal = freq * (-ratio) + Math.sqrt((ratio * ratio) - 1.0d) * freq;
                    double ratio2 = this.dampingRatio;
                    double freq2 = this.stiffness;
                    this.rootImaginary = (freq2 * (-ratio2)) - (Math.sqrt((ratio2 * ratio2) - 1.0d) * freq2);
                } else if (ratio >= 0.0d && ratio < 1.0d) {
                    double freq = this.stiffness;
                    // For example, ζ = 0.5 and ω ≈ 38.73 give ≈ 33.54; ζ = 1 needs nothing here
                    // because its formula uses ω alone.
                    this.dampedFrequency = Math.sqrt(1.0d - (ratio * ratio)) * freq;
                }
                this.initialized = true;
            } else {
                throw new IllegalStateException("Error: Final position of the spring must be set before the animation starts");
            }
        }
        // The formulas take seconds, so 16 ms becomes 0.016.
        double seconds = ((double) timeMillis) / 1000.0d;
        // Everything is solved for the offset from finalPosition, which is added back at the end.
        double displacement = position - this.finalPosition;
        double ratio = this.dampingRatio;
        double newPosition;
        double newVelocity;
        if (ratio > 1.0d) {
            double root = this.rootImaginary;
            // These coefficients fit x(0) = displacement and x'(0) = velocity to A·e^(rootReal·t)
            // + B·e^(rootImaginary·t).
            double coeffA = ((root * displacement) - velocity) / (root - this.rootReal);
            double coeffB = displacement - coeffA;
            double pow = (Math.pow(2.718281828459045d, root * seconds) * coeffB) + (Math.pow(2.718281828459045d, this.rootReal * seconds) * coeffA);
            double root2 = this.rootImaginary;
            double pow2 = (Math.pow(2.718281828459045d, root2 * seconds) * (root2 * coeffB)) + (Math.pow(2.718281828459045d, this.rootReal * seconds) * (this.rootReal * coeffA));
            newPosition = pow;
            newVelocity = pow2;
        } else if (ratio == 1.0d) {
            double freq = this.stiffness;
            // For the critical case, x(t) = (d + (ωd + v)t)·e^(−ωt), and the velocity is its
            // derivative.
            double coeff = (freq * displacement) + velocity;
            double sum = (coeff * seconds) + displacement;
            newPosition = Math.pow(2.718281828459045d, (-freq) * seconds) * sum;
            newVelocity = (Math.pow(2.718281828459045d, (-this.stiffness) * seconds) * coeff) + ((-this.stiffness) * newPosition);
        } else {
            double invFreq = 1.0d / this.dampedFrequency;
            double freq = this.stiffness;
            double coeff = (ratio * freq * displacement) + velocity;
            double coeffB = invFreq * coeff;
            // For the underdamped case, x(t) = e^(−ζωt)·(d·cos(ω_d t) + (ζωd + v)/ω_d·sin(ω_d t)).
            double pow3 = Math.pow(2.718281828459045d, ((-ratio) * freq) * seconds) * ((Math.cos(this.dampedFrequency * seconds) * displacement) + (Math.sin(this.dampedFrequency * seconds) * coeffB));
            double ratio2 = this.dampingRatio;
            double wave = (Math.sin(this.dampedFrequency * seconds) * (-this.dampedFrequency * displacement)) + (Math.cos(this.dampedFrequency * seconds) * (this.dampedFrequency * coeffB));
            double freq2 = this.stiffness;
            newVelocity = (Math.pow(2.718281828459045d, (-ratio2) * freq2 * seconds) * wave) + ((-freq2) * pow3 * ratio2);
            newPosition = pow3;
        }
        // Re-adding finalPosition makes the stored position absolute, and both values are narrowed
        // to float.
        float f = (float) (this.finalPosition + newPosition);
        SpringMotionState springMotionState = this.outputState;
        springMotionState.position = f;
        springMotionState.velocity = (float) newVelocity;
        return springMotionState;
    }
}
