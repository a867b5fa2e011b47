// Build step for the Android parts Maven does not know (runs in the initialize phase through gmavenplus):
// 1. each AAR dependency is unpacked under target/aars and its classes.jar put on the class paths;
// 2. Debian's aapt packages src/main/res with every AAR's resources into target/resources.ap_ and writes the
//    R classes of the AAR packages (the app's own packages keep their committed R.java files);
// 3. Robolectric is told where the manifest and the resources are (target/test-config).
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def genR = new File(target, 'generated-sources/r')
// Further source roots (stubs/) beside src/main/java.
project.properties['extra.sources'].split(',').each { project.addCompileSourceRoot(new File(base, it.trim()).path) }
project.addCompileSourceRoot(genR.path)

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}")
    def aar = a.file
    if (!dir.exists() || dir.lastModified() < aar.lastModified()) {
        dir.deleteDir()
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().findAll { !it.directory && (it.name in ['classes.jar', 'R.txt', 'AndroidManifest.xml'] || it.name.startsWith('res/')) }.each { e ->
                def out = new File(dir, e.name)
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        def fixed = new File(dir, 'res')
        if (fixed.exists()) {
            fixed.eachFileRecurse { f ->
                if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                    def text = f.getText('UTF-8')
                    def out = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                    if (out != text) f.setText(out, 'UTF-8')
                }
            }
        }
        def classes = new File(dir, 'classes.jar')
        if (!classes.exists()) new JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) {
        def m = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
}

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
genR.deleteDir()
genR.mkdirs()
def cmd = [project.properties['aapt'], 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-I', project.properties['framework.res'], '-J', genR.path, '--extra-packages', packages.join(':'), '-F', apk.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n${err}")
// The app's packages have committed R.java files; drop aapt's copy of the main package's R.
new File(genR, 'com/dratefen/app/R.java').delete()

def config = new File(target, 'test-config/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\nandroid_custom_package=com.dratefen.app\n"
log.info("android: ${resDirs.size()} resource folders, ${packages.size()} R packages")
