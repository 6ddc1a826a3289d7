/*
 * Writes a network and its queries into a folder and runs either the reproduction entry point or
 * the multi-motif one on them, passing -n, -q and -or and then any extra options. It then parses
 * the results file into a map keyed by each line's first tab field.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a program's main on a network and queries written to a folder, with -or, and reads the
 * results back: motif string to its columns (frequency, analytical and simulation p-value).
 */
class Runs
{
    static Map<String, String[]> run(boolean repro, Path dir, String net, String queries, String... options) throws IOException
    {
        Files.writeString(dir.resolve("net.txt"), net);
        Files.writeString(dir.resolve("queries.txt"), queries);
        Path out = dir.resolve("results.txt");
        // Removing an old results file makes a run that writes nothing fail in readAllLines
        // instead of returning stale rows.
        Files.deleteIfExists(out);
        String[] args = new String[options.length + 6];
        args[0] = "-n";
        args[1] = dir.resolve("net.txt").toString();
        args[2] = "-q";
        args[3] = dir.resolve("queries.txt").toString();
        args[4] = "-or";
        args[5] = out.toString();
        System.arraycopy(options, 0, args, 6, options.length);
        if (repro)
            AnalyticalRepro.main(args);
        else
            MultiMotif.main(args);
        return read(out);
    }

    static Map<String, String[]> read(Path results) throws IOException
    {
        Map<String, String[]> rows = new HashMap<>();
        List<String> lines = Files.readAllLines(results);
        // The first line is the header and is skipped. A repeated motif keeps its last row.
        for (String line : lines.subList(1, lines.size()))
        {
            String[] fields = line.split("\t");
            rows.put(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
        }
        return rows;
    }

    static int freq(Map<String, String[]> rows, String motif)
    {
        // A motif with no row counts as frequency 0.
        return rows.containsKey(motif) ? Integer.parseInt(rows.get(motif)[0]) : 0;
    }
}
