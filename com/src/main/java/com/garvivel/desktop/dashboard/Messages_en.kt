/*
 * Supplies the English text for the dashboard's message catalog by mapping each source-language
 * string, mostly French, to the English string shown in its place. The map is built lazily and
 * handed to MapResourceBundle through the overridden table property. Keys are matched as exact
 * strings, so a caller must pass the same punctuation, spacing, case and Unicode characters as the
 * key. Besides whole messages, the keys include URLs, sentence fragments that are joined with
 * other pieces, and an empty key that carries the catalog header.
 */
package com.garvivel.desktop.dashboard

import com.garvivel.i18n.MapResourceBundle
import proguard.annotation.Keep

/**
 * Kept through shrinking so the class name, whose _en suffix marks the locale, survives for bundle
 * lookup by name.
 */
@Keep
class Messages_en : MapResourceBundle() {
  /**
   * Built once, on first read. Kotlin's default lazy is synchronized, so concurrent first lookups
   * still share a single map.
   */
  override val table: MutableMap<kotlin.String, kotlin.Any> by lazy {
    // A HashMap does not keep insertion order, so the order of the entries below has no effect on
    // lookups. The value type is Any, but every value stored here is a String.
    val map : MutableMap<kotlin.String, kotlin.Any> = HashMap()
    // The empty msgid carries the gettext catalog header. Its plural rule gives two forms: n = 1
    // picks form 0, while n = 0 or n = 2 picks form 1.
    map[""] = "Project-Id-Version: dashboard 1.0\nReport-Msgid-Bugs-To: support@vendor.example\nPO-Revision-Date: 2018-01-15 16:37+0100\nLast-Translator: Automatically generated\nLanguage-Team: none\nLanguage: en\nMIME-Version: 1.0\nContent-Type: text/plain; charset=UTF-8\nContent-Transfer-Encoding: 8bit\nPlural-Forms: nplurals=2; plural=(n != 1);\nX-Generator: Poedit 1.8.8\n"
    // Keys that are already in English map to identical text, so a lookup on them still finds an
    // entry in this locale.
    map["Invalid license"] = "Invalid license"
    // The key uses the precomposed capital A with grave. The same letter written as A followed by
    // a combining accent is a different string and would not match.
    map["\u00c0 propos"] = "About"
    map["\u2022 Vous pourrez ensuite laisser l\u2019application entre les mains de votre enfant."] = "You can give your child their phone."
    // Display names are keys as well, so each locale can give its own label for them.
    map["Garvivel Digital Coach"] = "Acme Family Guide"
    map["Mot de passe incorrect"] = "Your password is incorrect "
    map["La cr\u00e9ation du compte a \u00e9chou\u00e9"] = "Account creation failed"
    // The key ends in a newline, so a caller must include that newline to find this entry.
    map["Bienvenue dans\n"] = "Welcome \n"
    map["Copyright \u00A9 Garvivel 2021"] = "Copyright \u00A9 Acme 2021"
    // The French keys in this catalog use a non-breaking space before the colon. Text typed with
    // an ordinary space there is a different key.
    map["Date de Naissance\u00A0:"] = "Birth date"
    map["Configurer"] = "Configure"
    // URLs are keys too, so each locale can point its links at its own pages.
    map["https://www.garvivel.com/fr/contact/"] = "https://www.vendor.example/contact/"
    map["Choisissez quel(s) profil(s) enfant(s) utiliser sur cet ordinateur:"] = "Please choose which child profile(s) you would like to use on this computer:"
    // Several keys below use the modifier-letter apostrophe, while others use the right single
    // quotation mark or a plain ASCII apostrophe. These are three different characters, so a
    // lookup must use the same one that the key uses.
    map["D\u00e9marrage de l\u02bcapplication impossible"] = "Application failed to launch"
    map["Connexion\u2026"] = "Connecting"
    map["Nom de l\u02bcenfant\u00A0:"] = "Child's name"
    map["Vous n\u02bcavez pas de compte parent ?"] = "Don't have a parent account yet?"
    map["Sessions"] = "Sessions"
    // Lookups are case-sensitive, so this key and the lowercase "application" variant further down
    // are separate entries with different values.
    map["D\u00e9marrage de l\u02bcApplication"] = "Start the Application"
    map["Le compte est en cours de cr\u00e9ation\u2026"] = "Account creation in progress\u2026"
    // The value is not display text. It is the key with a locale suffix added.
    map["signup"] = "signup-en"
    map["Inscrivez-vous d\u00e8s maintenant"] = "Subscribe Now"
    map["Quitter"] = "Quit"
    // Leading and trailing spaces in fragment keys like this one are part of the key. The value
    // keeps matching edge spaces so joined pieces stay separated.
    map[" et en vous connectant avec le m\u00eame compte parent."] = ", connecting with the same parent account you used here."
    // The trailing space is part of the key, so the same text without that space does not match
    // this entry.
    map["Choisir un compte "] = "Choose an account"
    map["Connectez-vous avec votre compte parent"] = "Sign in using the email for your parent account."
    map["Une fois l\u2019installation termin\u00e9e, retrouvez les usages et configurez des r\u00e8gles si n\u00e9cessaire depuis votre appareil en installant "] = "Once the installation is complete, keep an eye on the app usage and apply rules if needed from your phone using "
    map["Que souhaitez-vous faire ?"] = "What would you like to do?"
    map["J'accepte de recevoir les informations commerciales de Garvivel par voie \u00e9lectronique"] = "I consent to receive electronic marketing communications from Acme."
    map["Profil partag\u00e9"] = "Shared profile"
    map["D\u00e9finissez en deux minutes les premi\u00e8res r\u00e8gles pour votre enfant."] = "Set up rules for your child in 2 mintues"
    map["Qui utilise cet \u00e9quipement ?"] = "Who uses this device?"
    map["https://www.garvivel.com/fr/cgu/pack/"] = "https://www.vendor.example/cgu/pack/"
    map["Vous disposez bien d\u2019un compte Premium pour le service Garvivel Digital Coach, mais vous ne pouvez pas utiliser le service tant que vous n\u2019avez pas valid\u00e9 votre e-mail parent."] = "Yippie! You have a Premium version of Acme Family Guide but you have not yet verified your parent email. Please do so now."
    map["Cr\u00e9ation du compte"] = "Creating Account"
    map["Veuillez cliquer sur le lien dans le mail pour activer votre compte Parents"] = "Please click on the email link to activate your parent account."
    map["Une fille"] = "Girl"
    map["https://www.garvivel.com/fr/tutoriel-parent/"] = " "
    map["Utilisez votre compte Parents pour connecter tous les appareils de la famille"] = "Use your parent account email to connect all your kids devices to your app."
    map["https://parents.garvivel.com/"] = "https://parents.vendor.example/"
    map["Installation"] = "Installation"
    map["Verify that the service is running and no security software is interfering."] = "Verify that the service is running and no security software is interfering."
    map["Cr\u00e9er un compte Parents"] = "Create a Parent account"
    map["Connexion perdue"] = "Connection lost"
    map["Vous avez d\u00e9j\u00e0 un compte parent ?"] = "Do you already have a parent account?"
    map["Ajouter un enfant"] = "Add a child"
    map["le champs \u2018nom\u2019 est requis"] = "the 'name' field is required"
    // The trailing newline belongs to both the key and the value.
    map["Votre p\u00e9riode d\u2019essai gratuite de Garvivel Digital Coach est \u00e0 pr\u00e9sent termin\u00e9e.\n"] = "Your current free trial of Acme Family Guide has official expired.\n"
    map["Supprimez un appareil dans la gestion des licenses."] = "Unregister another device to free up a license."
    map["Terminer"] = "Finish"
    map["D\u00e9marrage de l\u02bcapplication"] = "Starting the application"
    map["Cr\u00e9er mon compte"] = "Create my account"
    map["\u00c9chec de connexion au service."] = "Service connection failure"
    map["Choisissez un enfant existant\u00A0:"] = "Pick an existing child"
    map["P\u00e9riode d\u2019essai expir\u00e9e"] = "Trial period expired"
    map["Invit\u00e9"] = "Guest"
    map["https://www.garvivel.com/fr/connexion/mot-de-passe/oublie/"] = "https://www.vendor.example/login/password/lost/"
    // The key starts with a period and a space, which marks it as a fragment that is appended
    // after some other piece of text.
    map[". Pensez \u00e0 bien la t\u00e9l\u00e9charger sur votre mobile."] = "Don't forget to download the app to your phone."
    map["Mot de passe oubli\u00e9 ?"] = "Forgot my password"
    map["Plusieurs membres de la famille"] = "Shared device with multi-users"
    map["Pr\u00e9c\u00e9dent"] = "previous"
    map["En attente du service"] = "Waiting for the service"
    // In this key the apostrophe is the left single quotation mark, and a non-breaking space comes
    // before the colon. A caller must match both characters exactly.
    map["Nous avons envoy\u00e9 un mail d\u2018activation \u00e0\u00A0:"] = "We've sent you an email verification"
    map["Retour"] = "Back"
    // In a Kotlin string literal, \' is the same character as a plain apostrophe. This key
    // therefore contains the ordinary ASCII apostrophe, just like the key on the consent line
    // above.
    map["J\'accepte les "] = "I accept the "
    map["Conditions G\u00e9n\u00e9rales d\'Utilisation"] = "Terms of Use"
    map["Compte parent non reconnu."] = "Unknown parent account"
    map["Connectez-vous d\u00e8s maintenant"] = "Sign in now"
    map["Vous pouvez associer le profil d\u02bcun enfant existant \u00e0 ce nouvel \u00e9quipement ou cr\u00e9er un nouveau compte enfant\u00A0:"] = "You can associate an existing child's profile with this new device or create a new one."
    map["Qui va utiliser cet \u00e9quipement ?"] = "Who will be using this device?"
    map["Quand votre enfant utilisera cet appareil, vous obtiendrez des rapports personnalis\u00e9s concernant ses activit\u00e9s et pourrez recevoir ses demandes\u00A0:"] = "When your child uses this device, you will get personalized reports about their activities and can receive their requests:"
    map["Connexion au service\u2026"] = "Connecting to the service"
    map["Votre compte Garvivel a \u00e9t\u00e9 verrouill\u00e9"] = "Your account has been locked."
    map["Configurer les autres sessions de l\'ordinateur qui ne sont pas encore associ\u00e9es \u00e0 un compte enfant\u00A0:"] = "Configure other computer sessions that are not yet associated with this child account:"
    map["Mot de passe"] = "Password"
    map["Pas de protection"] = "No web protection"
    map["E-mail parent oubli\u00e9 ?"] = "Forgot parent email login address"
    map["Annuler"] = "Cancel"
    map["Votre compte n'a pas encore \u00e9t\u00e9 activ\u00e9."] = "You have not yet activated your account."
    map["Confirmation"] = "Confirmation"
    map["J'ai activ\u00e9 mon compte"] = "I activated my account"
    // The double newline inside the key matches a paragraph break in the caller's text. The value
    // keeps a paragraph break in the same place.
    map["Un nombre important de tentative d\u02bcauthentification sur votre compte avec le mauvais mot de passe on \u00e9t\u00e9 d\u00e9tect\u00e9.\n\nVous devez changer de mot de passe pour d\u00e9verrouiller votre compte."] = "A high number of failed login attempts has been detected.\n\nPlease change your password to unlock your account."
    map["Veuillez patienter\u2026"] = "Please wait"
    map["Inscription r\u00e9ussie"] = "registration successful "
    // This entry and "Continuer" below map to the same text, so a key in either language resolves.
    map["Continue"] = "Continue"
    map["\u2022 Vous pourrez \u00e0 tout moment modifier ces r\u00e8gles \u00e0 distance depuis votre application parent "] = "You can create and modify rules from your own phone"
    // This key differs from "Précédent" above only by one accent, so the two are separate entries
    // that each return their own value.
    map["Pr\u00e9cedent"] = "Previous"
    // The value must keep exactly one %s so formatting still has a slot for its argument.
    map["Email send to %s"] = "Email send to %s"
    map["Cr\u00e9er un compte "] = "Create an account"
    map["\u2022 Cr\u00e9ez un nouveau profil enfant ou ajoutez l\u2019ordinateur \u00e0 un profil existant."] = "\u2022 Create a new profile or add this computer to an existing profile."
    map["Check your mailbox!"] = "Check your mailbox!"
    // The guillemets in this key have non-breaking spaces inside them. The quoted key on the next
    // entry has no such spaces, so each form matches only its own text.
    map["V\u00e9rifiez votre email ou cliquez sur \u00ab\u00A0Inscrivez-vous d\u00e8s maintenant\u00A0\u00bb"] = "Check your email or clic on \u201cSubscribe now\u201d"
    map["\u2022 Si vous cr\u00e9ez un nouveau profil, la protection Web \u00abado\u00bb sera automatiquement activ\u00e9."] = "\u2022 If you create a new profile, the \u201cTeen\u201d Web protection will be automatically enabled."
    map["Changer de mot de passe"] = "Update your password"
    map["Resend Activation Email"] = "Resend Activation Email"
    map["Cr\u00e9ation des profils"] = "Create a profile"
    map["Un gar\u00e7on"] = "Boy"
    // This fragment has a space at each end, and the value keeps both spaces so the joined
    // sentence still reads correctly.
    map[" et la "] = " and the "
    map["les autres "] = "others "
    map["Merci de v\u00e9rifier votre mot de passe."] = "Please verify your password"
    map["E-mail parent"] = "Parent Email"
    map["Continuer"] = "Continue"
    map["Politique de confidentialit\u00e9"] = "Privacy Policy"
    map["Formulaire incomplet"] = "Incomplete form"
    // This key and "Connexion au service…" are different keys that resolve to the same English
    // value.
    map["Reconnexion au service en cours\u2026"] = "Connecting to the service"
    map["Bienvenue !"] = "Welcome !"
    map["Enfant"] = "Child"
    map["Your license is no longer valid"] = "Your license is no longer valid"
    map["Nombre maximal d\u2019appareils atteint avec votre compte."] = " Maximum number of devices reached for this account"
    map["https://www.garvivel.com/fr/politique-de-confidentialite/"] = "https://www.vendor.example/pp/pack/"
    map["Garvivel Parents"] = "Acme Guardian"
    // Each assignment into a HashMap replaces any earlier value for an equal key. Adding an entry
    // whose key matches one above would therefore overwrite that entry's value without any error.
    map["Me connecter"] = "SignIn"
    // The filled map is the lazy value used as the table.
    map
  }

}
