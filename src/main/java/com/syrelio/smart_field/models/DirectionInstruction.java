package com.syrelio.smart_field.models;

/**
 * One turn-by-turn step of a route: the instruction text, its distance and the maneuver type that
 * picks the step's icon.
 */
public class DirectionInstruction {

    private String instruction;
    private String distance;
    /**
     * Never null: a step without a maneuver has the empty type.
     */
    private String instructionType = "";

    public String getInstruction() {
        return instruction;
    }

    public String getDistance() {
        return distance;
    }

    public String getInstructionType() {
        return instructionType;
    }
}
