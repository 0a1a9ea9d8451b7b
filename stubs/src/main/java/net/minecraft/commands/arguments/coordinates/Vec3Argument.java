// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument: "x y z", absolute or ~relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    // Absolute whole-number x and z are centred on the block (+0.5), as the game does.
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected a coordinate");
            // Only absolute and ~ coordinates are read, so the game's caret (^) local coordinates
            // are not accepted here.
            relative[i] = reader.peek() == '~';
            if (relative[i]) reader.skip();
            int from = reader.getCursor();
            if (reader.canRead() && reader.peek() != ' ') value[i] = reader.readDouble();
            if (!relative[i] && i != 1 && !reader.getString().substring(from, reader.getCursor()).contains(".")) {
                value[i] += 0.5;
            }
        }
        return source -> {
            Vec3 p = source.getPosition();
            return new Vec3(relative[0] ? p.x + value[0] : value[0], relative[1] ? p.y + value[1] : value[1],
                    relative[2] ? p.z + value[2] : value[2]);
        };
    }
}
