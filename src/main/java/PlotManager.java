/*
 * Builds a precision-recall line chart that compares motifs' analytical p-values with their
 * simulated p-values. createPRPlot drives the chain. A threshold on simulated p-values fixes which
 * motifs count as truly significant. A sweep over analytical cut-offs then yields recall-precision
 * pairs encoded as strings, and these are parsed into one XY series named after the network and
 * drawn on fixed percentage axes. The network name and titles are set once in the constructor and
 * shared by every chart this instance makes.
 */
import gnu.trove.set.hash.TCustomHashSet;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;

class PlotManager 
{
    private String plotTitle;
    private String plotSubtitle;
    private String netName;
    
    PlotManager(String netFile, int motifSize)
    {
        // The network name is the file name with its directory and everything from its first dot
        // removed; the pattern splits on backslash, slash or pipe, so "data/yeast.v2.txt" gives
        // "yeast".
        String[] split = netFile.split("[\\\\|/]");
        String[] split2 = split[split.length-1].split("\\.");
        netName = split2[0];
        
        plotTitle = "Precision-Recall plot for " + netName;
        plotSubtitle = "Motifs of size " + motifSize + " with color-topology dependence";
    }
    
    JFreeChart createPRPlot(TCustomHashSet<Motif> setMotifs, double thresholdPVal) 
    {
        Vector<String> precRecValues = getPrecRecallValues(setMotifs, thresholdPVal);
        XYDataset dataset = createDataset(netName, precRecValues);
        return createChart(plotTitle, plotSubtitle, dataset);
    }
    
    private static XYDataset createDataset(String netName, Vector<String> precRecValues) 
    {       
        XYSeries series = new XYSeries(netName); 
        
        for (int i = 0; i < precRecValues.size(); i++)
        {
            // Each entry is encoded as "recall-precision", so the first field becomes x and the
            // second becomes y.
            String[] split = precRecValues.get(i).split("-");
            double recall = Double.parseDouble(split[0]);
            double prec = Double.parseDouble(split[1]);
           
            series.add(recall, prec);
        }
        
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        
        return dataset;
    } 
    
    private static JFreeChart createChart(String titleText, String subtitleText, XYDataset dataset)
    {
        // The flags turn off the built-in legend and URLs but keep tooltips; a framed legend is
        // placed inside the plot further below instead.
        JFreeChart chart = ChartFactory.createXYLineChart(titleText, 
            "Recall (%)", "Precision (%)", dataset, PlotOrientation.VERTICAL, false, true, false);
        XYPlot plot = (XYPlot) chart.getPlot();
        
        plot.setBackgroundPaint(Color.white);

        NumberAxis domain = (NumberAxis) plot.getDomainAxis();
        // Both axes run to 102 rather than 100, leaving a margin above the 100% maximum that
        // precision and recall can reach.
        domain.setRange(0, 102);
        domain.setTickUnit(new NumberTickUnit(5));
        
        NumberAxis range = (NumberAxis) plot.getRangeAxis();
        range.setRange(0, 102);
        range.setTickUnit(new NumberTickUnit(10));
        
        LegendTitle lt = new LegendTitle(plot);
        lt.setFrame(new BlockBorder(Color.black));
        lt.setPosition(RectangleEdge.BOTTOM);
        // Anchors the legend's bottom-left corner at 2% of the plot's width and height and limits
        // the legend to 20% of the width.
        XYTitleAnnotation ta = new XYTitleAnnotation(0.02, 0.02, lt, 
            RectangleAnchor.BOTTOM_LEFT);
        ta.setMaxWidth(0.2);
        plot.addAnnotation(ta);
        
        chart.addSubtitle(new TextTitle(subtitleText));
        
        return chart;
    }

    private static Vector<String> getPrecRecallValues(TCustomHashSet<Motif> setMotifs, double thresholdPval) 
    {
        Vector<Double> pvalsAnal = new Vector<Double>();
        Vector<Double> pvalsSimul = new Vector<Double>();
        
        Iterator iterator = setMotifs.iterator();
        while(iterator.hasNext())
        {
            Motif mot = (Motif) iterator.next();
            pvalsAnal.add(mot.getPValAnal());
            pvalsSimul.add(mot.getPValSimul());
        }
        
        String lastValPrecRec = "";
        Vector<String> precRecList = new Vector<String>();
        
        // Sweeps the analytical cut-off from 0 to 1 in steps of 0.0001, recounting every motif at
        // each cut-off.
        for(double pvalRef = 0; pvalRef <= 1; pvalRef=pvalRef+0.0001)
        {
            double numTruePositives = 0;
            double numFalsePositives = 0;
            double numFalseNegatives = 0;
            for(int i = 0; i < pvalsSimul.size(); i++)
            {
                double simulPval = pvalsSimul.get(i);
                double analPval = pvalsAnal.get(i);
                
                // The simulated p-value is the reference. A significant motif that the analytical
                // cut-off accepts is a true positive, and one it rejects is a false negative. A
                // non-significant motif that it accepts is a false positive, and all other motifs
                // are not counted.
                if (simulPval <= thresholdPval)
                {
                    if (analPval <= pvalRef)
                    {
                        numTruePositives++;
                    }
                    else
                    {
                        numFalseNegatives++;
                    }
                }
                else if (analPval <= pvalRef)
                {
                    numFalsePositives++;
                }
            }
            
            // Precision and recall default to 1 (100%) when their denominator is zero, so a
            // cut-off that accepts nothing gives precision 100%. With 3 true positives, 1 false
            // positive and 2 false negatives, the point is recall 60 and precision 75.
            double precision = 1;
            double recall = 1;
            
            if ((numTruePositives+numFalsePositives) > 0)
                precision = numTruePositives/(numTruePositives+numFalsePositives);
        
            if ((numTruePositives+numFalseNegatives) > 0)
                recall = numTruePositives/(numTruePositives+numFalseNegatives);
       
            precision = precision*100;
            recall = recall*100;
            
            String valPrecRec = recall + "-" + precision;
  
            // A pair is stored only if it differs from the previous one, so identical points from
            // neighbouring cut-offs collapse into one.
            if (!valPrecRec.equals(lastValPrecRec))
            {
                precRecList.add(valPrecRec);
                lastValPrecRec = valPrecRec;
            }        
        }
        
        return precRecList;
    }
}
