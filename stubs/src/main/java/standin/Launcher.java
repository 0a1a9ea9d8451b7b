// Stand-in host part: the start. Boots the mod in the stand-in host (configs in ./config, world folder "run" or the
// first argument), then reads lines from standard input; see the README for the lines it takes.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Boots the mod with configs from ./config and starts a Host on the world folder named by the
 * first argument, or "run". It then reads UTF-8 lines from standard input until input ends or a
 * line reads "quit", and stops the host on exit, which also saves. Blank and # lines are skipped,
 * and lines starting with / go to the command dispatcher. Other lines are split on whitespace and
 * handled by run, where a runtime error only prints a message and the loop carries on.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Host.bootMod(Path.of("config"));
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("/")) {
                host.command(line);
                continue;
            }
            if (line.equals("quit")) break;
            try {
                run(host, line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("Bad line '" + line + "': " + e);
            }
        }
        host.stop();
    }

    private static void run(Host host, String[] a) {
        switch (a[0]) {
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) host.tick();
            }
            case "use" -> host.use(registered(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])), a[1]));
            case "place" -> host.place(registered(BuiltInRegistries.BLOCK.getValue(Identifier.parse(a[1])), a[1]), pos(a, 2));
            case "useblock" -> host.useBlock(pos(a, 1));
            case "block" -> {
                BlockPos p = pos(a, 1);
                int signal = host.level.getSignal(p, Direction.UP);
                System.out.println(p.toShortString() + " " + host.level.getBlockState(p) + (signal > 0 ? " signal " + signal : ""));
            }
            case "column" -> column(host, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "tp" -> host.player.teleportTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "entities" -> {
                for (Entity e : host.level.getEntities(null, new AABB(host.player.blockPosition()).inflate(96), e -> true))
                    System.out.printf("%s #%d %s at %s%s%n", e.getType().getDescription().getString(), e.getId(),
                            e.getName().getString(), e.blockPosition().toShortString(),
                            e instanceof LivingEntity l ? String.format(" health %.1f", l.getHealth()) : "");
            }
            case "hud" -> System.out.print(host.client.frame());
            case "click" -> host.client.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "save" -> host.save();
            default -> System.out.println("Unknown line: " + String.join(" ", a));
        }
    }

    /** The column's blocks from the highest one down to just below the ground. */
    private static void column(Host host, int x, int z) {
        int top = host.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        int floor = host.level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1;
        Holder<Biome> biome = host.level.getBiome(new BlockPos(x, floor, z));
        System.out.println("column " + x + " " + z + " " + ((Holder.Reference<Biome>) biome).key().identifier()
                + ": surface " + (top + 1) + ", ground " + floor);
        for (int y = top; y >= Math.max(floor - 3, top - 40); y--) {
            BlockState s = host.level.getBlockState(new BlockPos(x, y, z));
            if (!s.isAir()) System.out.println("  " + y + " " + s);
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return BlockPos.containing(Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private static <T> T registered(T value, String id) {
        if (value == null) throw new IllegalArgumentException("unknown id " + id);
        return value;
    }
}
