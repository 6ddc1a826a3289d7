import gnu.trove.iterator.TIntIterator;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.hash.TCustomHashSet;
import gnu.trove.set.hash.TIntHashSet;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Scanner;

import org.jfree.chart.JFreeChart;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfWriter;

// reads networks and queries, and writes random networks, results and the precision-recall plot; a file that can't be read
// or written ends the program with exit code 1
public class FileManager {

	// network file: "directed" or "undirected", the number of nodes, a line "id color" per node, then a line
	// "source target color" per edge color
	public Graph readGraph(String file) {
		try (Scanner sc = new Scanner(new File(file))) {
			String type = sc.next();
			if (!type.equals("directed") && !type.equals("undirected"))
				throw new IOException("the first line must be 'directed' or 'undirected'");
			Graph net = new Graph(type.equals("directed"), sc.nextInt());
			for (int i = 0; i < net.getNumNodes(); i++)
				net.addNode(sc.nextInt(), sc.nextInt());
			int maxEdgeCol = -1;
			while (sc.hasNext()) {
				int source = sc.nextInt(), dest = sc.nextInt(), colEdge = sc.nextInt();
				net.addEdge(source, dest, colEdge);
				maxEdgeCol = Math.max(maxEdgeCol, colEdge);
			}
			net.setListEdgeCols();
			net.setNumEdgeCols(maxEdgeCol + 1);
			net.setName(file);
			return net;
		} catch (Exception e) {
			System.out.println("Error! Network file '" + file + "' could not be read: " + e);
			System.exit(1);
			return null;
		}
	}

	// one query a line, as Query.toString() prints it, e.g. "0,1,0 ----- (0,1,0)(1,2,0,?,*)"; in an edge, each number is a
	// fixed color, each "?" one more color and "*" allows up to maxMultiplicity colors
	public TCustomHashSet<Query> readQueries(String file, boolean directed, int maxMultiplicity) {
		TCustomHashSet<Query> setQueries = new TCustomHashSet<Query>(new QueryStrategy());
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				String[] parts = line.split("-----");
				String[] nodeCols = parts[0].trim().split(",");
				Query q = new Query(nodeCols.length, directed);
				for (int i = 0; i < nodeCols.length; i++)
					q.addNode(i, Integer.parseInt(nodeCols[i].trim()));
				for (String edge : parts[1].split("\\)")) {
					String[] fields = edge.replace("(", "").trim().split(",");
					if (fields[0].isEmpty())
						continue;
					TIntHashSet edgeLabels = new TIntHashSet();
					int numAny = 0;
					boolean star = false;
					for (int k = 2; k < fields.length; k++) {
						String field = fields[k].trim();
						if (field.equals("?"))
							numAny++;
						else if (field.equals("*"))
							star = true;
						else
							edgeLabels.add(Integer.parseInt(field));
					}
					int minMulti = edgeLabels.size() + numAny;
					q.addEdge(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), edgeLabels, minMulti,
							star ? maxMultiplicity : minMulti);
				}
				setQueries.add(q);
			}
		} catch (Exception e) {
			System.out.println("Error! Query file '" + file + "' could not be read: " + e);
			System.exit(1);
		}
		return setQueries;
	}

	// the network file format, each color of an edge on its own line and undirected edges once
	public void writeGraph(Graph net, String file) {
		try (PrintWriter pw = new PrintWriter(file)) {
			pw.println(net.isDirected() ? "directed" : "undirected");
			pw.println(net.getNumNodes());
			int[] colors = net.getNodeListColors();
			for (int i = 0; i < colors.length; i++)
				pw.println(i + " " + colors[i]);
			TIntObjectHashMap[] outAdjList = net.getOutAdjList();
			for (int i = 0; i < outAdjList.length; i++) {
				TIntIterator it = outAdjList[i].keySet().iterator();
				while (it.hasNext()) {
					int j = it.next();
					if (!net.isDirected() && i > j)
						continue;
					TIntIterator itCols = ((TIntHashSet) outAdjList[i].get(j)).iterator();
					while (itCols.hasNext())
						pw.println(i + " " + j + " " + itCols.next());
				}
			}
		} catch (IOException e) {
			System.out.println("Error! Network file '" + file + "' could not be written: " + e);
			System.exit(1);
		}
	}

	public void printResults(TCustomHashSet<Motif> setMotifs, boolean directed, boolean simul) {
		System.out.print(formatResults(setMotifs, directed, simul));
	}

	public void writeResults(String file, TCustomHashSet<Motif> setMotifs, boolean directed, boolean simul, boolean append) {
		try (FileWriter fw = new FileWriter(file, append)) {
			fw.write(formatResults(setMotifs, directed, simul));
		} catch (IOException e) {
			System.out.println("Error! Results file '" + file + "' could not be written: " + e);
			System.exit(1);
		}
	}

	// a header line, then a tab-separated line per motif
	private String formatResults(TCustomHashSet<Motif> setMotifs, boolean directed, boolean simul) {
		String str = "Motif\tFrequency\tAnalytical p-value" + (simul ? "\tSimulation p-value" : "") + "\n";
		Iterator<Motif> iterator = setMotifs.iterator();
		while (iterator.hasNext()) {
			Motif m = iterator.next();
			str += motifToString(m, directed) + "\t" + m.getFrequency() + "\t" + m.getPValAnal();
			str += (simul ? "\t" + m.getPValSimul() : "") + "\n";
		}
		return str;
	}

	// a motif written as a query: node colors, " ----- ", then (i,j,colors ascending) for each edge, once when undirected
	private String motifToString(Motif m, boolean directed) {
		int[] nodeLabs = m.getNodeLabels();
		String str = "";
		for (int i = 0; i < nodeLabs.length; i++)
			str += (i > 0 ? "," : "") + nodeLabs[i];
		str += " ----- ";
		TIntObjectHashMap<TIntHashSet>[] adjLists = m.getOutAdjLists();
		for (int i = 0; i < adjLists.length; i++) {
			for (int j = directed ? 0 : i + 1; j < adjLists.length; j++) {
				TIntHashSet edge = adjLists[i].get(j);
				if (edge == null)
					continue;
				int[] cols = edge.toArray();
				Arrays.sort(cols);
				str += "(" + i + "," + j;
				for (int col : cols)
					str += "," + col;
				str += ")";
			}
		}
		return str;
	}

	// a one-page PDF of 800x600 points with the chart drawn on it
	public void savePlotToPDFFile(JFreeChart chart, String file) {
		Document document = new Document(new Rectangle(800, 600));
		try {
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			document.open();
			Graphics2D g2 = writer.getDirectContent().createGraphics(800, 600, new DefaultFontMapper());
			chart.draw(g2, new Rectangle2D.Double(0, 0, 800, 600));
			g2.dispose();
			document.close();
		} catch (Exception e) {
			System.out.println("Error! Plot file '" + file + "' could not be written: " + e);
			System.exit(1);
		}
	}
}
